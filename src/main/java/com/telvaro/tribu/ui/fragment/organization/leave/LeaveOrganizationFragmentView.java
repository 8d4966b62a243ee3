/*
 * View for the leave-organization screen, exposing only a close-click Observable.
 */
package com.telvaro.tribu.ui.fragment.organization.leave;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface LeaveOrganizationFragmentView extends BaseFragmentView {
    Observable<Unit> onCloseClick();
}
