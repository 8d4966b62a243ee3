/*
 * Display contract for the profile screen. It sets the name, photo, tabs, list adapter and
 * counters for organizations, joined items, VOs, events and posts. Each button tap is exposed as
 * an Observable of Unit for the presenter to subscribe to.
 */
package com.telvaro.tribu.ui.fragment.home.profile;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.home.profile.opportunities.adapter.ProfileOpportunitiesAdapter;

import io.reactivex.Observable;

import kotlin.Unit;

public interface ProfileFragmentView extends BaseFragmentView {

    void setUserName(String userName);
    void setupTabs();

    void setupAdapter(ProfileOpportunitiesAdapter adapter);

    void loadProfileImage(String userImageUrl);

    /**
     * Takes three float time totals for the chart, named in minutes.
     */
    void setChartData(float vochahTimeInMinutes, float volunteerTimeInMins, float regularTimeInMins);
    void setEmptyListState(boolean isEmpty);

    Observable<Unit> onSettingsClick();
    Observable<Unit> onSupportClick();
    Observable<Unit> onOrganizationsClick();

    void showOrganizationsCount(int count);
    void showAddEventButton(boolean isAdmin);
    void showJoinedCount(int count);

    Observable<Unit> onDashboardClick();

    void setVoCount(int count);
    void setEventsCount(int count);

    void setPostsCount(int count);

    Observable<Unit> onAddEventClick();

    Observable<Unit> onOrgNameClick();
}
