/*
 * Organization-info presenter actions: leave the organization, plus two logging calls.
 */
package com.telvaro.tribu.ui.fragment.organization.info;

public interface IOrganizationInfoFragmentPresenter {
    void logLeaveDiscard();
    void logCancelDiscard();
    void leaveOrganization();
}
