/*
 * Display contract for approving an event. It shows the organization, event info, duration and the
 * user's name, and runs a signature pad that opens, clears and closes through Observables of Unit.
 * The getters hand the signature Bitmap, the typed name and the id back to the presenter.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.approve;

import android.graphics.Bitmap;

import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface ApproveEventFragmentView extends BaseFragmentView {

    void setOrganization(SimpleOrganization organization);
    void setUpInfo(String year, String title, String date, String month);
    void setUpDurationPlural(int days, int hours);
    void setUpMinutesDurationPlural(int hours, int minutes);

    Observable<Unit> closeClick();
    Observable<Unit> signatureClick();
    Observable<Unit> closeSignatureView();
    Observable<Unit> clearSignatureView();
    Observable<Unit> approveClick();

    void setProfileName(String userName, String userFamilyName);

    /**
     * Returns a Disposable, so the subscription is made inside the view and the caller has to
     * dispose it.
     */
    Disposable showSignatureButton();
    void showSignatureView();
    void hideSignatureView();
    void clearSignaturePad();

    Bitmap getSignature();
    String getIsraelId();
    String getName();
}
