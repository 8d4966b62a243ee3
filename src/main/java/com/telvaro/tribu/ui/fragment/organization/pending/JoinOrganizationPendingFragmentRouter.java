/*
 * Router contract with a single argument-free navigation call, showNewsFeed.
 */
package com.telvaro.tribu.ui.fragment.organization.pending;

public interface JoinOrganizationPendingFragmentRouter {

    void showNewsFeed();

}
