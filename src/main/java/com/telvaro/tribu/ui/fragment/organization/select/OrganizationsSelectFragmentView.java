/*
 * View contract for the organization selection screen. It exposes streams for back and the two
 * not-listed clicks, and lets the presenter set up the list, toggle an empty state and show a
 * not-listed dialog.
 */
package com.telvaro.tribu.ui.fragment.organization.select;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface OrganizationsSelectFragmentView extends BaseFragmentView {
    void setupAdapter();
    Observable<Unit> onBackClick();
    Observable<Unit> onNotListedEmptyClick();
    Observable<Unit> onNotListedClick();
    void showEmptyState(boolean show);
    void showNotListedDialog();
}
