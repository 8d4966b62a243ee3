/*
 * Contract for the organization dashboard screen. The presenter sets up the list, toggles the
 * empty state and the add-event button, and listens for report and back taps.
 */
package com.telvaro.tribu.ui.fragment.dashboard.organiztion;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface DashboardOrganizationsFragmentView extends BaseFragmentView {

    void setupAdapter();

    void setEmptyListState(boolean isEmpty);

    void showAddEventButton(boolean isVisible);

    Observable<Unit> onReportClick();

    Observable<Unit> onBackClick();
}
