/*
 * Koin definition that asks the shared Retrofit for an AnalyticsService implementation, so the
 * endpoints come from the interface and Retrofit's configuration.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.analytics.AnalyticsService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object AnalyticsServiceDefinition : Function2<Scope, DefinitionParameters, AnalyticsService> {
    override fun invoke(scope: Scope, params: DefinitionParameters): AnalyticsService {
        // The params argument goes unused, and how often this runs depends on how the definition
        // is registered.
        return scope.get<Retrofit>().create(AnalyticsService::class.java)
    }
}
