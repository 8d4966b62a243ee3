/*
 * View showing why joining an opportunity failed. It exposes a close-click Observable and takes
 * title and subtitle text.
 */
package com.telvaro.tribu.ui.fragment.opportunity.status;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface JoinOpportunityErrorStatusFragmentView extends BaseFragmentView {
    Observable<Unit> onCloseClick();
    void setErrorText(String title, String subtitle);
}
