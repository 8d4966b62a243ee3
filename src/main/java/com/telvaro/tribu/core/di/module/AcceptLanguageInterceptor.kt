/*
 * Adds language, referer and app-version headers to every outgoing request, adds an Authorization
 * header when a stored token exists, and turns TLS failures into SSLIOException carrying a
 * localized message.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.general.R
import com.telvaro.tribu.core.api.base.ApiHelper
import com.telvaro.tribu.core.api.base.SSLIOException
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.util.SupportedLanguage
import javax.net.ssl.SSLException
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

internal class AcceptLanguageInterceptor(
    private val scope: Scope
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept-Language", SupportedLanguage.fromStringCode(PersistencePreference.selectedLanguageCode).apiValue)
            .header("Referer", "https://api.app.example/")
            .header("App-Version", "3.9 (3438)")
        ApplicationPreferences.run {
            // An empty stored token sends the request without an Authorization header, and the
            // token passes through ApiHelper.prepareAuthToken first.
            if (authToken.isNotEmpty()) {
                request.addHeader("Authorization", ApiHelper.prepareAuthToken(authToken))
            }
        }
        try {
            return chain.proceed(request.build())
        } catch (e: SSLException) {
            throw SSLIOException(scope.androidContext().getString(R.string.network_error_default))
        }
    }
}
