/*
 * Navigation callbacks for the joined-opportunity screen: return to the home screen, or open
 * adding the given opportunity to a calendar.
 */
package com.telvaro.tribu.ui.fragment.opportunity.joined;

import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel;

public interface OpportunityJoinedFragmentRouter {
    void backToHomeScreen();
    void openAddToCalendar(BaseOpportunityModel opportunityModel);
}
