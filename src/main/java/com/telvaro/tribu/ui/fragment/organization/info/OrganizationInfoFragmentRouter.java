/*
 * Navigation targets reachable from the organization-info screen: the join page, pending and
 * referral-pending screens, success and leave screens.
 */
package com.telvaro.tribu.ui.fragment.organization.info;

import com.telvaro.tribu.core.model.room.organization.model.Organization;

public interface OrganizationInfoFragmentRouter {
    /**
     * joinHidden is passed through to the join page along with the organization.
     */
    void showJoinOrganizationPage(Organization organization, boolean joinHidden);
    void showPendingScreen();
    void showReferalPendingScreen();
    void showSuccessScreen(boolean isImmediatelyAccepted);

    void showLeaveScreen();
}
