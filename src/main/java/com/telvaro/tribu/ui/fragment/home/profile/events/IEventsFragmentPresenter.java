/*
 * Presenter for the events list. It feeds AttendanceReport items to an endless adapter and handles
 * edit, approve and delete, with delete keyed by report id.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events;

import android.os.Bundle;

import com.telvaro.tribu.core.api.report.model.AttendanceReport;
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider;

public interface IEventsFragmentPresenter extends IDataEndlessAdapterDataProvider<AttendanceReport> {

    void showEditEventSchedule(Bundle bundle);
    void showApproveEventSchedule(Bundle bundle);
    void deleteEvent(int attendanceReportId);
}
