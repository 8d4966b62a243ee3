package com.telvaro.tribu.ui.fragment.login.code;

import com.telvaro.tribu.core.model.room.profile.model.Profile;

public interface LoginCodeFragmentRouter {
    /**
     * Profile creation and support take a user id, the terms screen the login's profile and token; the other
     * routes take none.
     */
    void showCreateProfileScreen(String userId);

    void showNewsFeed();

    void showSearchOrganizationScreen();

    void showTermsApproveScreen(Profile profile, String authToken);

    void showSupportScreen(String userId);
}
