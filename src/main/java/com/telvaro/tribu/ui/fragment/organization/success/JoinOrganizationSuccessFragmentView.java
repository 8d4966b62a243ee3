/*
 * View contract whose next button is revealed by showNextButton, with next and close clicks
 * exposed as Unit streams.
 */
package com.telvaro.tribu.ui.fragment.organization.success;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface JoinOrganizationSuccessFragmentView extends BaseFragmentView {

    void showNextButton();

    Observable<Unit> onNextClick();

    Observable<Unit> onCloseClick();

}
