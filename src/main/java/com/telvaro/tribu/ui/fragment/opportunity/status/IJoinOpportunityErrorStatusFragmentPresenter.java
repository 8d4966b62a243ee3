/*
 * Marker interface for the join-error status presenter, with no methods.
 */
package com.telvaro.tribu.ui.fragment.opportunity.status;

public interface IJoinOpportunityErrorStatusFragmentPresenter {
}
