/*
 * Gives Koin an OkHttp client builder with 60-second read and connect timeouts and the scope's
 * logging interceptor installed as a network interceptor.
 */
package com.telvaro.tribu.core.di.module

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OkHttpClientBuilderFactory : Function2<Scope, DefinitionParameters, OkHttpClient.Builder> {
    override fun invoke(scope: Scope, it: DefinitionParameters): OkHttpClient.Builder {
        // Returning the builder leaves build() to whoever resolves it, and further settings can
        // still be added first.
        return OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(scope.get<HttpLoggingInterceptor>())
    }
}
