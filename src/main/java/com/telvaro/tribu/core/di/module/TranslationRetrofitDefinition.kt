/*
 * Builds a Retrofit aimed at the Google translation host, using the serializeNulls Gson and
 * RxJava2 adapters like the other Retrofit definitions.
 */
package com.telvaro.tribu.core.di.module

import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.telvaro.tribu.core.serverUrl

internal object TranslationRetrofitDefinition : Function2<Scope, DefinitionParameters, Retrofit> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(scope.get<Gson>(named("serializeNulls"))))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(serverUrl("https://translation.googleapis.com/"))
            .client(scope.get<OkHttpClient.Builder>(named("simpleOkHttpClientBuilder")).build())
            .build()
    }
}
