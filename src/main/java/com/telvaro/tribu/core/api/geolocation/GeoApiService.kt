package com.telvaro.tribu.core.api.geolocation

import com.telvaro.tribu.core.preference.ApplicationPreferences
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import timber.log.Timber

/**
 * Looks up the country of the device's IP address and stores its ISO code in
 * ApplicationPreferences.userCountryIso2, which preselects the country on the phone login. The
 * service is the one at System property "tribu.server" + "/geo/" when set, else a public one.
 */
class GeoApiService {

    private interface GeoApi {
        @GET("json/")
        fun getLocation(): Observable<GeoLocationModel>
    }

    /**
     * Runs in the background; failures leave the stored country unchanged.
     */
    fun getUserLocationData(): Disposable =
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(GeoApi::class.java)
            .getLocation()
            .subscribeOn(Schedulers.io())
            .subscribe({ location ->
                val code: String? = location.countryCode
                if (!code.isNullOrBlank()) ApplicationPreferences.userCountryIso2 = code
            }, { Timber.w(it, "Location lookup failed") })

    private fun baseUrl(): String =
        System.getProperty("tribu.server")?.let { it.trimEnd('/') + "/geo/" } ?: DEFAULT_BASE_URL

    private companion object {
        const val DEFAULT_BASE_URL = "https://ipwhois.app/"
    }
}
