/*
 * View for the organizations list. It sets up its adapter and toggles an empty-list state. Back
 * and join clicks arrive as Observables of Unit.
 */
package com.telvaro.tribu.ui.fragment.organization.listing;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface OrganizationsListingFragmentPresenterView extends BaseFragmentView {
    void setupAdapter();
    void setEmptyListState(boolean state);
    Observable<Unit> onBackClick();
    Observable<Unit> onJoinClick();
}
