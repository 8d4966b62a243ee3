/*
 * Builds the unqualified Retrofit that AuthService and ProfileService are created from, wiring the
 * scope's default Gson, RxJava2 call adapters and the scope's OkHttpClient.
 */
package com.telvaro.tribu.core.di.module

import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.telvaro.tribu.core.serverUrl

internal object GsonRetrofitDefinition : Function2<Scope, DefinitionParameters, Retrofit> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Retrofit {
        // The base URL goes through serverUrl rather than being used as written, and Retrofit
        // rejects a base URL whose path does not end with a slash.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(scope.get(Gson::class)))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(serverUrl("https://api.app.example/2.0/"))
            .client(scope.get<OkHttpClient>())
            .build()
    }
}
