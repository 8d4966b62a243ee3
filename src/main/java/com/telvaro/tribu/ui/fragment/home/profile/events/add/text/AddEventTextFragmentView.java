/*
 * Display contract for the free text step of adding an event. It shows the organization, summary
 * info and duration wording, and can show or hide an error on the text. Text edits arrive as an
 * Observable of String; close and save taps arrive as Observables of Unit.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.text;

import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface AddEventTextFragmentView extends BaseFragmentView {
    void setOrganization(SimpleOrganization organization);
    void setUpInfo(String orgType, String orgName, String day, String month);

    void setUpDurationPlural(int days, int hours);
    void setUpMinutesDurationPlural(int hours, int minutes);

    Observable<String> onFreeTextChanges();
    Observable<Unit> onCloseClick();
    Observable<Unit> onSaveClick();

    void showTextError();
    void hideTextError();

    void setText(String text);
}
