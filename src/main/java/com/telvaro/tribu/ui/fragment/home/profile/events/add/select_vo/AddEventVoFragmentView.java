/*
 * Display contract for choosing a VO while adding an event. It covers back taps, the not listed
 * links in both the list and the empty state, the adapter, and the not listed dialog.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.adapter.AddEventVoAdapter;

import io.reactivex.Observable;

import kotlin.Unit;

public interface AddEventVoFragmentView extends BaseFragmentView {
    Observable<Unit> onBackClick();
    Observable<Unit> onVoNotListedClick();
    Observable<Unit> onVoNotListedEmptyStateClick();
    void setupAdapter(AddEventVoAdapter addEventVoAdapter);

    void onDataLoaded(boolean isEmpty);

    void showNotListedDialog();
}
