/*
 * Dashboard presenter that also feeds an endless list of AttendanceReport items through
 * IDataEndlessAdapterDataProvider and builds the events adapter.
 */
package com.telvaro.tribu.ui.fragment.dashboard.info;

import com.telvaro.tribu.core.api.report.model.AttendanceReport;
import com.telvaro.tribu.ui.fragment.home.profile.events.adapter.EventsAdapter;
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider;

public interface IDashboardFragmentPresenter extends IDataEndlessAdapterDataProvider<AttendanceReport> {

    /**
     * Receives the chosen month together with a flag saying whether filtering is on.
     */
    void onTimeFilterSelected(int month, boolean isFiltered);

    EventsAdapter createAdapter();
}
