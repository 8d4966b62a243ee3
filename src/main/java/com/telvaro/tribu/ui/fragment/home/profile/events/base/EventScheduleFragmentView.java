/*
 * Defines the event scheduling screen contract. Taps on date, start time, end time, close and save
 * arrive as RxJava observables of Unit. Setters let a presenter push date and time strings back
 * into the view, show or hide time errors and the rolling-over notice, and fill in the opportunity
 * and organization.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.base;

import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface EventScheduleFragmentView extends BaseFragmentView {
    Observable<Unit> onDateClick();

    Observable<Unit> onTimeStartClick();

    Observable<Unit> onTimeEndClick();

    Observable<Unit> onCloseClick();

    Observable<Unit> onSaveClick();

    void hideRollingOverError();

    void showTimeError(int error);
    void hideTimeError();

    void setDate(String date);
    void setTimeStart(String timeStart);
    void setTimeEnd(String timeEnd);

    void showSaveButton();

    void setUpOpportunity(String title, String description);
    void setOrganization(SimpleOrganization organization);
    void setNextButton(boolean enabled);

    void showRollingOver();
}
