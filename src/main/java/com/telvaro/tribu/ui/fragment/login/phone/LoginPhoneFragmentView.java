/*
 * Defines the phone login view contract. Country, language and send-code taps arrive as
 * observables, and the privacy checkbox emits Booleans. The presenter enables the login button,
 * shows phone errors and sets the privacy text, and it reads the entered number through getPhone.
 */
package com.telvaro.tribu.ui.fragment.login.phone;

import android.text.SpannableStringBuilder;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.Country;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface LoginPhoneFragmentView extends BaseFragmentView {
    Observable<Unit> chooseCountryClick();

    Observable<Unit> chooseLanguageClick();

    Observable<Unit> sendCodeClick();

    /**
     * The Kotlin Function1 callback receives the chosen Country and returns Unit.
     */
    void showCountryPickerDialog(Function1<? super Country, kotlin.Unit> countrySelected);

    /**
     * Returns a Disposable rather than a stream, so the caller keeps the phone-change subscription
     * and must dispose of it.
     */
    Disposable phoneChanged();

    void enableLoginButton(boolean isEnabled);

    void onCountrySelected(Country country);
    
    Observable<Boolean> onPrivacyCheck();

    void setPrivacyPolicyText(SpannableStringBuilder spannableString);

    void showPhoneNumberError();

    String getPhone();
}
