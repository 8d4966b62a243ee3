/*
 * Creates the report API for Koin using the scope's unqualified Retrofit instance.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.report.ReportService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object ReportServiceFactory : Function2<Scope, DefinitionParameters, ReportService> {
    override fun invoke(scope: Scope, it: DefinitionParameters): ReportService {
        val retrofitInstance = scope.get<Retrofit>()
        // Retrofit generates an implementation of the ReportService interface from its annotated
        // methods.
        return retrofitInstance.create(ReportService::class.java)
    }
}
