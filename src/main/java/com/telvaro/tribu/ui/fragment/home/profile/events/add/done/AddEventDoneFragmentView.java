/*
 * Exposes the two choices of the add event done screen, later and manager approval, as Observables
 * of Unit.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.done;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface AddEventDoneFragmentView extends BaseFragmentView {

    Observable<Unit> onLaterClick();
    Observable<Unit> onManagerApprovalClick();
}
