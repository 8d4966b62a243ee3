/*
 * Add-to-calendar screen contract: add and back clicks as Unit streams, string getters for the
 * chosen day and time, and a map of string lists for the picker adapter.
 */
package com.telvaro.tribu.ui.fragment.opportunity.calendar;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

public interface AddToCalendarOpportunityView extends BaseFragmentView {

    Observable<Unit> onAddClick();

    Observable<Unit> onBackClick();

    String getSelectedTime();

    String getSelectedDay();

    void setDaysAdapter(Map<String, List<String>> days);
}
