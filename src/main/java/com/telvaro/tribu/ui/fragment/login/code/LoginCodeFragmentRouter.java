package com.telvaro.tribu.ui.fragment.login.code;

public interface LoginCodeFragmentRouter {
    /**
     * Profile creation and support take a user id; the other routes take none.
     */
    void showCreateProfileScreen(String userId);

    void showNewsFeed();

    void showSearchOrganizationScreen();

    void showSupportScreen(String userId);
}
