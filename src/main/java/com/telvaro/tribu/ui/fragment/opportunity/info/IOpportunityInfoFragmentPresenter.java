/*
 * Presenter actions for the opportunity details screen: pin info, sharing in both its enabled and
 * disabled states, admin chat or profile, and leaving.
 */
package com.telvaro.tribu.ui.fragment.opportunity.info;

import com.telvaro.tribu.core.model.AdminProfileModel;

public interface IOpportunityInfoFragmentPresenter {

    void showPinInfoDialog();

    void onOpportunityShareClicked();

    void onOpportunityShareDisabledClicked();

    void onChatWithAdminClick(int chatId);

    void onAdminProfileClick(AdminProfileModel adminProfileModel);

    void leaveOpportunity();
}
