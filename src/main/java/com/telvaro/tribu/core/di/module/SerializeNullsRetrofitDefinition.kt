/*
 * Builds a Retrofit that matches the default one in call adapter, base URL and client but converts
 * bodies with the Gson registered as serializeNulls, the qualifier OrganizationService also uses
 * when it asks for a Retrofit.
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

internal object SerializeNullsRetrofitDefinition : Function2<Scope, DefinitionParameters, Retrofit> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(scope.get<Gson>(named("serializeNulls"))))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(serverUrl("https://api.app.example/2.0/"))
            .client(scope.get<OkHttpClient>())
            .build()
    }
}
