/*
 * Presenter contract that receives each decoded ZXing Result from the QR scanner.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.qr;

import com.google.zxing.Result;

public interface IQrScanerFragmentPresenter {

    void onQrScanResult(Result result);
}
