/*
 * Navigation out of the join-error status screen to the news feed.
 */
package com.telvaro.tribu.ui.fragment.opportunity.status;

public interface JoinOpportunityErrorStatusFragmentRouter {
    void showNewsFeed();
}
