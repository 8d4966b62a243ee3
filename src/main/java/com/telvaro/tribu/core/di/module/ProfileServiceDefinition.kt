/*
 * Koin definition that creates the ProfileService proxy from the scope's unqualified Retrofit,
 * sharing its converter, call adapter and client with AuthService.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.profile.ProfileService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object ProfileServiceDefinition : Function2<Scope, DefinitionParameters, ProfileService> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ProfileService {
        return scope.get<Retrofit>().create(ProfileService::class.java)
    }
}
