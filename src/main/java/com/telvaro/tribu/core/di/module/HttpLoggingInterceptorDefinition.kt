/*
 * Koin definition for an OkHttp logging interceptor set to Level.NONE, so nothing about requests
 * or responses is logged.
 */
package com.telvaro.tribu.core.di.module

import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HttpLoggingInterceptorDefinition : Function2<Scope, DefinitionParameters, HttpLoggingInterceptor> {
    override fun invoke(scope: Scope, params: DefinitionParameters): HttpLoggingInterceptor {
        // Each invocation makes a fresh interceptor, and the params argument goes unused.
        return HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.NONE)
    }
}
