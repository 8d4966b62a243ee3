/*
 * Navigation for the private-opportunity join screen: open a given organization's page, or the
 * news feed.
 */
package com.telvaro.tribu.ui.fragment.opportunity.private_;

import com.telvaro.tribu.core.model.room.organization.model.Organization;

public interface JoinPrivateOpportunityFragmentRouter {
    void showOrganizationPage(Organization organization);

    void showNewsFeed();
}
