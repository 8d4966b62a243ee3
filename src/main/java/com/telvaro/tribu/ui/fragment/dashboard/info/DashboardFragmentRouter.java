/*
 * Dashboard navigation. It approves an event or edits its schedule with arguments packed in a
 * Bundle, or adds an event for a chosen organization.
 */
package com.telvaro.tribu.ui.fragment.dashboard.info;

import android.os.Bundle;

import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization;

public interface DashboardFragmentRouter {

    void showApproveEvent(Bundle bundle);

    void showEditEventSchedule(Bundle bundle);

    void showAddEventSelectVo(SimpleOrganization simpleOrganization);
}
