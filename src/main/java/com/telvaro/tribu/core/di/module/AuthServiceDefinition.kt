/*
 * Koin definition that builds the AuthService Retrofit proxy from the scope's unqualified
 * Retrofit, so it uses that instance's converter, call adapter and client.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.auth.AuthService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object AuthServiceDefinition : Function2<Scope, DefinitionParameters, AuthService> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): AuthService {
        return scope.get<Retrofit>().create(AuthService::class.java)
    }
}
