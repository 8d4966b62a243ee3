package com.telvaro.tribu.core.api.updater

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telvaro.tribu.core.preference.ApplicationPreferences

/**
 * The update prompt. The server's configuration says whether this version must be updated
 * (mobile_app_update, stored by DeviceInteractor); the store page does the update.
 */
class AppUpdateService {

    /**
     * Calls back with true when the configuration asks for an update (optional or forced).
     */
    fun checkForUpdates(onResult: (Boolean?) -> Unit) {
        onResult(ApplicationPreferences.mobileAppUpdate || ApplicationPreferences.mobileAppForceUpdate)
    }

    companion object {
        /**
         * Opens this app's store page: the store app when installed, else the web page.
         */
        @JvmStatic
        fun goToUpdate(context: Context) {
            val packageName = context.packageName
            val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(market)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}
