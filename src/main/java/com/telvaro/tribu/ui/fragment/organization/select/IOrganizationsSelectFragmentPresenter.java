/*
 * Presenter contract whose only method builds the adapter for the organization selection list.
 */
package com.telvaro.tribu.ui.fragment.organization.select;

import com.telvaro.tribu.ui.fragment.organization.select.adapter.OrganizationSelectAdapter;

public interface IOrganizationsSelectFragmentPresenter {

    OrganizationSelectAdapter createAdapter();

}
