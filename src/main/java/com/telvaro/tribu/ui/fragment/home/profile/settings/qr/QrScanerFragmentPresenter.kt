/*
 * Runs the scanner screen. When the view is created, it wires the back button and asks for camera
 * permission. On grant it tells the view to add the scanner, and on denial it goes back. A scan
 * result starts MainActivity with the scanned text as an extra, then finishes the current activity
 * with no transition animation.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.qr

import android.Manifest
import android.content.Intent

import androidx.fragment.app.Fragment

import com.google.zxing.Result
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter

import io.reactivex.disposables.CompositeDisposable

class QrScanerFragmentPresenter (disposable: CompositeDisposable)
    : BaseFragmentPresenter<QrScanerFragmentView, Any>(disposable), IQrScanerFragmentPresenter
{
    override fun onViewCreated() {
        super.onViewCreated()
        // The back-click subscription is added to the presenter's disposables, and if view is null
        // the argument passed is null.
        addSubscription(
            view?.onBackClick()?.subscribe {
                doBackPress()
            }
        )
        Dexter.withContext(context).withPermission(Manifest.permission.CAMERA)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(p0: PermissionGrantedResponse?) {
                    view?.addQrView()
                }

                override fun onPermissionRationaleShouldBeShown(
                    p0: PermissionRequest?,
                    p1: PermissionToken?
                ) {
                    // Continuing the token shows the system permission dialog again without a
                    // custom rationale.
                    p1?.continuePermissionRequest()
                }

                override fun onPermissionDenied(p0: PermissionDeniedResponse?) {
                    doBackPress()
                }
            }).check()
    }

    override fun onQrScanResult(result: Result)
    {
        // This requires the view to be a non-null Fragment that is still attached to an activity,
        // or the !! or requireActivity throws.
        val fragment = getView()!! as Fragment
        val activity = fragment.requireActivity()
        val intent = Intent(activity, MainActivity::class.java)
        // The scanned text is stored under the key "branch", and "branch_force_new_session" is set
        // to true for MainActivity to read.
        intent.putExtra("branch", result.text)
        intent.putExtra("branch_force_new_session", true)
        activity.startActivity(intent)
        activity.finish()
        // Passing 0 and 0 removes the enter and exit animations for this activity switch.
        activity.overridePendingTransition(0, 0)
    }
}
