/*
 * Router contract with a single step, opening the address search.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter;

public interface OpportunitySearchFilterFragmentRouter {
    void openSearchAddress();
}
