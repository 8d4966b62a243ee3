/*
 * Consents screen contract: a back-click stream, a continue subscription and a way to append
 * consents one at a time.
 */
package com.telvaro.tribu.ui.fragment.opportunity.consents;

import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface OpportunityConsentsFragmentView extends BaseFragmentView {

    /**
     * Unlike backClick, this hands back a Disposable rather than a stream to subscribe to.
     */
    Disposable continueClick();

    Observable<Unit> backClick();

    void addConsent(OpportunityConsent consent);

}
