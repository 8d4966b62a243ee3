/*
 * Navigation contract the map screen uses to open the join page for one opportunity model.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.map;

import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel;

public interface OpportunitiesMapFragmentRouter {
    void showJoinOpportunityPage(BaseOpportunityModel baseOpportunityModel);
}
