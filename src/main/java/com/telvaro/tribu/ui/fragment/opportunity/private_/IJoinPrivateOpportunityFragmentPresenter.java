/*
 * Marker interface for the private-opportunity join presenter, with no methods.
 */
package com.telvaro.tribu.ui.fragment.opportunity.private_;

public interface IJoinPrivateOpportunityFragmentPresenter {
}
