/*
 * View for joining a private opportunity; it exposes only join and close clicks as Observables.
 */
package com.telvaro.tribu.ui.fragment.opportunity.private_;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface JoinPrivateOpportunityFragmentView extends BaseFragmentView {
    Observable<Unit> onJoinClick();
    Observable<Unit> onCloseClick();
}
