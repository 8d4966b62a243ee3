/*
 * Navigation from the leave-organization screen to the news feed.
 */
package com.telvaro.tribu.ui.fragment.organization.leave;

public interface LeaveOrganizationFragmentRouter {
    void showNewsFeed();
}
