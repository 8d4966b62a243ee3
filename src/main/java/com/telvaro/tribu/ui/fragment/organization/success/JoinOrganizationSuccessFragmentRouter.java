/*
 * Router contract with three exits: the news feed, a page for an OpportunityInfoModel, or a status
 * screen that is given a PrivateOpportunityJoinErrorStatus.
 */
package com.telvaro.tribu.ui.fragment.organization.success;

import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus;
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel;

public interface JoinOrganizationSuccessFragmentRouter {
    void showNewsFeed();
    void showOpportunityPage(OpportunityInfoModel opportunity);
    void showPrivateOpportunityStatusScreen(PrivateOpportunityJoinErrorStatus errorStatus);
}
