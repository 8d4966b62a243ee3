/*
 * Router contract with a single argument-free navigation call, showNewsFeed.
 */
package com.telvaro.tribu.ui.fragment.organization.private_;

public interface JoinOrganizationPrivateOpportunityFragmentRouter {

    void showNewsFeed();

}
