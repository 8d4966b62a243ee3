/*
 * Display contract for the events list: it sets up or resets the adapter, toggles the add button
 * and exposes add taps.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface EventsFragmentView extends BaseFragmentView {

    void setupAdapter();
    void reset();

    Observable<Unit> onAddEventClick();
    void showAddEventButton(boolean show);
}
