/*
 * Produces the app's OkHttpClient from the builder registered as simpleOkHttpClientBuilder, adding
 * AcceptLanguageInterceptor with this scope so the interceptor can later reach the Android
 * context.
 */
package com.telvaro.tribu.core.di.module

import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object OkHttpClientDefinition : Function2<Scope, DefinitionParameters, OkHttpClient> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient {
        return scope.get<OkHttpClient.Builder>(named("simpleOkHttpClientBuilder"))
            .addInterceptor(AcceptLanguageInterceptor(scope))
            .build()
    }
}
