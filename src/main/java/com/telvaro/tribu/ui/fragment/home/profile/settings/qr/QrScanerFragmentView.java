/*
 * View contract for the QR scanner screen: it adds the scanner view and emits back taps.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.qr;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface QrScanerFragmentView extends BaseFragmentView {

    void addQrView();

    Observable<Unit> onBackClick();

}
