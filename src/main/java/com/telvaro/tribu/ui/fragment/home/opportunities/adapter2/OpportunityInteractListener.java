/*
 * Callback pair that receives an OpportunitySearchModel when an opportunity or its share action is
 * clicked.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2;

import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel;

public interface OpportunityInteractListener {
    void onOpportunityClick(OpportunitySearchModel opportunity);

    void onOpportunityShareClick(OpportunitySearchModel opportunity);
}
