/*
 * Defines the settings screen's view contract. Each row tap is an RxJava observable of Unit, and
 * the push and translation switches emit Booleans. The set methods let a presenter write switch
 * states and the version back into the view.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings;

import com.jakewharton.rxbinding3.InitialValueObservable;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface SettingsFragmentView extends BaseFragmentView {
    Observable<Unit> onAddressClick();

    Observable<Unit> onEditProfileClick();

    Observable<Unit> onPrivacyClick();

    Observable<Unit> onTermsClick();

    Observable<Unit> onAboutClick();

    Observable<Unit> onLanguageClick();

    Observable<Unit> onBlockedClick();

    Observable<Unit> onLogOutClick();

    Observable<Unit> onTranslationClick();

    Observable<Unit> onPushClick();

    /**
     * As an RxBinding InitialValueObservable, this emits the switch's current state on subscribe
     * before any tap, unless skipInitialValue drops that first item.
     */
    InitialValueObservable<Boolean> onTranslationSwitchClick();

    Observable<Boolean> onPushSwitchClick();

    Observable<Unit> onQrScanClick();

    Observable<Unit> onBackClick();

    void setPushSwitch(boolean state);

    void setTranslationSwitch(boolean state);

    void setVersionName(String version, int number);

}
