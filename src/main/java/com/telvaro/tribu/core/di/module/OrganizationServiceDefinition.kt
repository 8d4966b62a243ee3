/*
 * Koin definition for OrganizationService that resolves the Retrofit registered under the
 * serializeNulls qualifier instead of the default one, so its bodies go through that instance's
 * Gson converter.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.organization.OrganizationService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object OrganizationServiceDefinition : Function2<Scope, DefinitionParameters, OrganizationService> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): OrganizationService {
        return scope.get<Retrofit>(named("serializeNulls")).create(OrganizationService::class.java)
    }
}
