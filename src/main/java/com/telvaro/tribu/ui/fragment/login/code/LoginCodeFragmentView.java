package com.telvaro.tribu.ui.fragment.login.code;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface LoginCodeFragmentView extends BaseFragmentView {
    Observable<Unit> backClick();

    Observable<Unit> helpClicks();

    Observable<Unit> whatsAppClick();

    Observable<Unit> smsClick();

    void showAccountDeleteDialog();

    void onIdleTimerFinish();

    /**
     * Takes the remaining time in seconds, for example 61 for sixty-one seconds; onIdleTimerFinish
     * marks the end.
     */
    void updateTimer(long secondsUntilFinished);

    void hideResendLayout();

    void clearError();

    void setSubtitle(String text);

    void showResendLayout();

    void showLimitView();

    void showCodeError();
}
