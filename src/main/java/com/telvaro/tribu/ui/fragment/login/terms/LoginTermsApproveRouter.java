/*
 * Lists the four destinations the terms-approval screen can navigate to.
 */
package com.telvaro.tribu.ui.fragment.login.terms;

public interface LoginTermsApproveRouter {

    void showTerms();

    void showPrivacyPolicy();

    void showNewsFeed();

    void showSearchOrganizationScreen();
}
