/*
 * Scans QR codes with the camera and passes accepted links to the presenter. The presenter calls
 * addQrView once camera permission is granted. Until then zXingView is null, so the start and stop
 * calls in onResume and onPause do nothing.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.qr

import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.tribu.R
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment

import io.reactivex.Observable

import me.dm7.barcodescanner.zxing.ZXingScannerView

import org.koin.android.ext.android.inject

class QrScanerFragment : BaseFragment(), QrScanerFragmentView, ZXingScannerView.ResultHandler {
    private var zXingView: ZXingScannerView? = null
    override fun layoutId(): Int {
        return R.layout.qr_scaner_layout
    }

    /**
     * The presenter is resolved lazily from Koin on first use, and each fragment gets its own
     * because the module declares a factory.
     */
    val mPresenter by inject<IQrScanerFragmentPresenter>()

    /**
     * The cast is unchecked, and the base class needs the presenter typed with BaseFragmentView
     * and Any.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun onResume() {
        super.onResume()
        zXingView?.setResultHandler(this)
        zXingView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        zXingView?.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        val link = rawResult.text
        // This is a substring match anywhere in the text, so text containing tribu.test-app.link
        // is accepted and stops the camera, while plain words go to the else branch.
        if (link.contains("tribu.app.link") || link.contains("tribu.test-app.link")) {
            mPresenter.onQrScanResult(rawResult)
            zXingView?.stopCamera()
        } else {
            // Resuming the preview with this handler lets the scanner deliver the next code
            // instead of staying paused after a rejected one.
            zXingView?.resumeCameraPreview(this)
            return
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBackClick(): Observable<Unit> {
        return requireView().findViewById<AppCompatImageView>(R.id.back_btn).clicks()
    }

    override fun addQrView() {
        zXingView = ZXingScannerView(requireContext())
        zXingView?.setFormats(listOf(BarcodeFormat.QR_CODE))
        // Adding is posted to the container's queue so it runs after the current work, and each
        // addQrView call adds one new scanner view.
        requireView().findViewById<FrameLayout>(R.id.qr_view).post {
            requireView().findViewById<FrameLayout>(R.id.qr_view).addView(zXingView)
        }
    }
}
