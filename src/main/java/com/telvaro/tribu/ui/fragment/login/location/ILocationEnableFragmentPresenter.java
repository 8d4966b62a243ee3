/*
 * Declares an empty presenter contract for the location enable screen.
 */
package com.telvaro.tribu.ui.fragment.login.location;

public interface ILocationEnableFragmentPresenter {
}
