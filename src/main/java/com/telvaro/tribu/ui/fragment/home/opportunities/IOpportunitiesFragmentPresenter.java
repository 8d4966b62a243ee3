/*
 * Opportunities presenter contract that takes a search filter and a sort order and loads further
 * recommended opportunities on request.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities;

import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter;
import com.telvaro.tribu.core.model.OpportunitySortBy;

public interface IOpportunitiesFragmentPresenter {
    void setFilter(SearchOpportunityFilter filter);
    void setOrder(OpportunitySortBy sortBy);

    void loadMoreRecommendedOpportunities();
}
