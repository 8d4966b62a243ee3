/*
 * Drives the location-enable screen. Skipping goes straight home, while enabling shows a loading
 * state and asks the system for coarse and fine location. When the permission result arrives, it
 * hides loading and goes home only if every permission named in the result is now granted.
 */
package com.telvaro.tribu.ui.fragment.login.location

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class LocationEnableFragmentPresenter(disposable: CompositeDisposable)
    : BaseFragmentPresenter<LocationEnableFragmentView, LocationEnableFragmentRouter>(disposable),
    ILocationEnableFragmentPresenter {

    private val permissionRequestCode = 666
    /**
     * Both permissions are requested together in a single request.
     */
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    override fun onViewCreated() {
        super.onViewCreated()
        view?.apply {
            // Subscribed in onViewCreated because the fragment's click Observables need an
            // existing view.
            addSubscription(onSkipClick().subscribe { router?.openHomeScreen() })
            addSubscription(onEnableClick().subscribe {
                // Loading stays visible until onRequestPermissionsResult hides it.
                view?.showLoading()
                ActivityCompat.requestPermissions(
                    activity!!,
                    permissions,
                    permissionRequestCode
                )
            })
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Set first, whether or not the permissions end up granted.
        ApplicationPreferences.toolTipAvailable = true
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        view?.hideLoading()
        // Checks the current grant state of each named permission instead of reading grantResults.
        // An empty array passes all() and also navigates home.
        if (permissions.all { p ->
                ContextCompat.checkSelfPermission(activity!!, p) ==
                    PackageManager.PERMISSION_GRANTED
            }) {
            router?.openHomeScreen()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
