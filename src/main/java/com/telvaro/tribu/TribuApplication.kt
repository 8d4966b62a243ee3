/*
 * Sets up process-wide services once at start: Intercom, Joda time, video utilities, Branch,
 * Firebase, Koin, Kotpref, the photo picker, a process lifecycle observer and a network callback.
 * The two injected fields resolve from Koin lazily, so neither may be read before startKoin runs.
 * With "tribu.server" set, Branch's requests go through OkHttp to the rewritten URL. The network
 * callback posts InternetAvailableEvent on RxBus only when a network appears after one was lost.
 */
package com.telvaro.tribu

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.lifecycle.ProcessLifecycleOwner

import com.chibatching.kotpref.Kotpref
import com.chibatching.kotpref.gsonpref.gson
import com.google.firebase.FirebaseApp
import com.google.gson.GsonBuilder
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.di.component.AppComponentKt.getAppComponent
import com.telvaro.tribu.core.model.event.InternetAvailableEvent
import com.telvaro.tribu.core.processing.image.GlideImageLoader
import com.telvaro.tribu.core.serverUrl
import com.telvaro.tribu.core.util.AppLifecycleObserver
import com.telvaro.tribu.core.util.VideoUtils

import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.network.BranchRemoteInterface
import io.intercom.android.sdk.Intercom
import io.reactivex.disposables.CompositeDisposable

import java.io.IOException

import kotlin.LazyThreadSafetyMode

import lv.chi.photopicker.ChiliPhotoPicker

import net.danlew.android.joda.JodaTimeAndroid

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class TribuApplication : Application() {

    /**
     * Resolved from Koin on first access; here that happens only in onTerminate, which clears it.
     */
    val compositeDisposable: CompositeDisposable by inject()
    /**
     * First read below, when the lifecycle observer is built, which must come after startKoin.
     */
    val iAnalyticsProvider: IAnalyticsInteractor by inject()

    override fun onCreate() {
        super.onCreate()
        Intercom.initialize(
            this,
            "YOUR_INTERCOM_API_KEY",
            "YOUR_INTERCOM_APP_ID"
        )
        JodaTimeAndroid.init(this)
        VideoUtils.newInstance(this)
        val branch = Branch.getAutoInstance(this, resources.getString(R.string.branch_key))
        // With the "tribu.server" setting the SDK's calls go there through serverUrl: Branch.setAPIUrl
        // takes https URLs only, and the SDK's own connection is an HttpsURLConnection.
        if (System.getProperty("tribu.server")?.isNotBlank() == true) branch.setBranchRemoteInterface(object : BranchRemoteInterface() {
            // One client serves both GET and POST, so they share its connection pool.
            val client = OkHttpClient()

            override fun doRestfulGet(url: String) = call(Request.Builder().url(serverUrl(url)))

            override fun doRestfulPost(url: String, payload: JSONObject) =
                call(Request.Builder().url(serverUrl(url)).post(payload.toString().toRequestBody("application/json".toMediaType())))

            // Runs synchronously on the SDK's calling thread; use closes the response after the
            // body and status code are read. HTTP error codes come back inside BranchResponse,
            // while an IOException becomes a no-connectivity error that the SDK handles as
            // offline.
            private fun call(request: Request.Builder) = try {
                client.newCall(request.build()).execute().use { BranchResponse(it.body?.string(), it.code) }
            } catch (e: IOException) {
                throw BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY)
            }
        })
        FirebaseApp.initializeApp(this)

        // Koin logging is off; the modules come from getAppComponent.
        startKoin {
            androidLogger(Level.NONE)
            androidContext(this@TribuApplication)
            modules(getAppComponent())
        }

        // Kotpref.init comes first, then the Gson instance that gson-backed preferences serialize
        // with.
        Kotpref.init(this)
        Kotpref.gson = GsonBuilder().create()

        val glideImageLoader = GlideImageLoader()

        ChiliPhotoPicker.init(
            glideImageLoader,
            resources.getString(R.string.authorities)
        )

        val appLifecycleObserver = AppLifecycleObserver(iAnalyticsProvider)
        // Observes the whole process, not a single activity, and reports through the analytics
        // interactor.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

        // The newsfeed and the opportunities reload when the connection comes back.
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            object : ConnectivityManager.NetworkCallback() {
                // True when nothing is connected at registration. Started online, the onAvailable
                // for the network already up posts nothing; started offline, the first network
                // posts the event.
                private var lost = connectivityManager.activeNetworkInfo?.isConnected != true

                override fun onLost(network: Network) {
                    // Any lost network sets this, even while another stays up. If Wi-Fi drops
                    // while mobile data holds, Wi-Fi's return still posts.
                    lost = true
                }

                override fun onAvailable(network: Network) {
                    // The flag is reset after posting, so several onAvailable calls in a row post
                    // only once.
                    if (lost) RxBus.get().post(InternetAvailableEvent())
                    lost = false
                }
            })
    }

    override fun onTerminate() {
        compositeDisposable.clear()
        super.onTerminate()
    }
}
