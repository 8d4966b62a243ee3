/*
 * Declares an empty presenter contract for the address search screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search;

public interface ISearchAddressFragmentPresenter {
}
