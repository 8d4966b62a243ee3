/*
 * Creates the translate API for Koin from the Retrofit instance registered under the
 * googleTranslate qualifier.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.translate.TranslateService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object TranslateServiceFactory : Function2<Scope, DefinitionParameters, TranslateService> {
    override fun invoke(scope: Scope, it: DefinitionParameters): TranslateService {
        // Dropping named() would resolve the unqualified Retrofit that ReportServiceFactory uses
        // instead.
        val retrofitInstance = scope.get<Retrofit>(named("googleTranslate"))
        return retrofitInstance.create(TranslateService::class.java)
    }
}
