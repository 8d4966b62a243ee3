/*
 * Empty presenter contract for the profile screen; it declares no methods.
 */
package com.telvaro.tribu.ui.fragment.home.profile;

public interface IProfileFragmentPresenter {
}
