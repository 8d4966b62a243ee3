/*
 * View contract for the location prompt, where enable and skip taps each arrive as an observable
 * of Unit.
 */
package com.telvaro.tribu.ui.fragment.login.location;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface LocationEnableFragmentView extends BaseFragmentView {

    Observable<Unit> onEnableClick();

    Observable<Unit> onSkipClick();

}
