/*
 * Presenter contract that declares no methods, so implementing it adds no obligations.
 */
package com.telvaro.tribu.ui.fragment.organization.private_;

public interface IJoinOrganizationPrivateOpportunityFragmentPresenter {

}
