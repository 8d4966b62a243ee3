/*
 * View contract that adds one close-click stream to BaseFragmentView; each Unit item signals a
 * click and carries no data.
 */
package com.telvaro.tribu.ui.fragment.organization.private_;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface JoinOrganizationPrivateOpportunityFragmentView extends BaseFragmentView {

    Observable<Unit> onCloseClick();

}
