/*
 * Koin definition that creates the OpportunityService client from the scope's Retrofit instance,
 * with endpoints taken from the interface's annotations.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.opportunity.OpportunityService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object OpportunityServiceDefinition : Function2<Scope, DefinitionParameters, OpportunityService> {
    override fun invoke(scope: Scope, params: DefinitionParameters): OpportunityService {
        // It needs a registered Retrofit, and the params argument goes unused.
        return scope.get<Retrofit>().create(OpportunityService::class.java)
    }
}
