/*
 * Presenter contract that builds the adapter listing per-organization statistics for the
 * dashboard.
 */
package com.telvaro.tribu.ui.fragment.dashboard.organiztion;

import com.telvaro.tribu.ui.fragment.dashboard.organiztion.adapter.OrganizationsStatsAdapter;

public interface IDashboardOrganizationsFragmentPresenter {

    OrganizationsStatsAdapter createAdapter();
}
