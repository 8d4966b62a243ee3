/*
 * View for the opportunity-created success screen; its only input is a close-click Observable.
 */
package com.telvaro.tribu.ui.fragment.opportunity.success;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface CreateOpportunitySuccessFragmentView extends BaseFragmentView {
    Observable<Unit> onCloseClick();
}
