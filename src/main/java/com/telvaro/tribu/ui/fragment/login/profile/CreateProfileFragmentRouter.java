/*
 * Declares the three screens the create-profile flow can navigate to.
 */
package com.telvaro.tribu.ui.fragment.login.profile;

public interface CreateProfileFragmentRouter {

    void showTerms();

    void showPrivacyPolicy();

    void showLocationEnableScreen();
}
