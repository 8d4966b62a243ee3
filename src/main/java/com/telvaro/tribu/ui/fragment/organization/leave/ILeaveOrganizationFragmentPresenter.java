/*
 * Marker interface for the leave-organization presenter, with no methods.
 */
package com.telvaro.tribu.ui.fragment.organization.leave;

public interface ILeaveOrganizationFragmentPresenter {
}
