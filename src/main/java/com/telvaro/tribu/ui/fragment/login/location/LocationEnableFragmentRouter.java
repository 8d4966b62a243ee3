/*
 * Router contract with a single route, from the location prompt to the home screen.
 */
package com.telvaro.tribu.ui.fragment.login.location;

public interface LocationEnableFragmentRouter {

    void openHomeScreen();
}
