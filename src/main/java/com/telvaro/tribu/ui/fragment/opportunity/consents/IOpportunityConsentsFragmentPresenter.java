/*
 * Presenter callbacks for the consents screen: checkbox toggles and continuing.
 */
package com.telvaro.tribu.ui.fragment.opportunity.consents;

public interface IOpportunityConsentsFragmentPresenter {

    void onConsentClick(boolean isChecked);

    void onContinueClick();
}
