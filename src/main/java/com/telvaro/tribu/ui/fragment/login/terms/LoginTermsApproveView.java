/*
 * Terms-approval screen contract: it emits Next clicks and checkbox states, and takes commands to
 * enable Next and set the privacy text.
 */
package com.telvaro.tribu.ui.fragment.login.terms;

import android.text.SpannableStringBuilder;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface LoginTermsApproveView extends BaseFragmentView {

    Observable<Unit> onNextClick();

    Observable<Boolean> onCheckedChange();

    void enableNextButton(boolean enabled);

    void setPrivacyPolicyText(SpannableStringBuilder privacyPolicyText);
}
