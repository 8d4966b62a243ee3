/*
 * View contract for the joined-opportunity screen. Back and add-to-calendar clicks arrive as
 * RxJava Observables of Unit, and the presenter pushes state into the view.
 */
package com.telvaro.tribu.ui.fragment.opportunity.joined;

import com.telvaro.tribu.core.model.UserStatus;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface OpportunityJoinedFragmentView extends BaseFragmentView{
    void setUserStatusFlow(UserStatus userStatus);
    Observable<Unit> backClick();
    /**
     * Reveals the add-to-calendar control; its clicks come through addToCalendarClick.
     */
    void showAddToCalendar();
    Observable<Unit> addToCalendarClick();
}
