/*
 * Navigation after a join request: pending, referral-pending, or a success screen.
 */
package com.telvaro.tribu.ui.fragment.organization.join;

public interface JoinOrganizationFragmentRouter {
    void showPendingScreen();
    /**
     * The flag tells the success screen whether the request was accepted at once.
     */
    void showSuccessScreen(boolean isImmediatelyAccepted);
    void showReferalPendingScreen();
}
