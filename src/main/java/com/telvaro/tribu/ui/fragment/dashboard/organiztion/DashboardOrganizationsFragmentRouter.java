/*
 * Navigation from the organization dashboard. It opens one organization's info with its settings
 * and stats, or opens organization selection for a new event.
 */
package com.telvaro.tribu.ui.fragment.dashboard.organiztion;

import com.telvaro.tribu.core.model.OrganizationSettings;
import com.telvaro.tribu.core.model.OrganizationStat;

public interface DashboardOrganizationsFragmentRouter {

    void showDashboardInfo(OrganizationSettings settings, OrganizationStat stat);

    void showEventOrganizationSelect();
}
