/*
 * Contract for the create-profile screen: click streams come out as RxJava Observables of Unit,
 * display commands go in, and getters return the current name, surname and privacy checkbox state.
 */
package com.telvaro.tribu.ui.fragment.login.profile;

import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface CreateProfileFragmentView extends BaseFragmentView {

    /**
     * Returns a Disposable, not a stream, so the caller gets only a handle to dispose.
     */
    Disposable onNameTextChange();

    Disposable onSurnameTextChange();

    Observable<Unit> onBackClicks();

    Observable<Unit> onCreateProfileClick();

    Observable<Unit> onAddPhotoClick();

    void showCreateProfile(boolean show);

    void setProfilePhoto(Uri photo);

    void setPrivacyPolicyText(SpannableStringBuilder privacyPolicyText);

    String getName();

    String getSurname();

    boolean getPrivacyChecked();

    void showNameError();

    void showSurnameError();

    void showErrorHint(boolean show);

    void showPhotoPicker();
}
