/*
 * Supplies Koin with an analytics interactor, filling all four of its constructor arguments from
 * the calling scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.analytics.AnalyticsInteractor
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AnalyticsInteractorFactory : Function2<Scope, DefinitionParameters, IAnalyticsInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IAnalyticsInteractor {
        // Each get() infers its type from the constructor parameter in that position.
        return AnalyticsInteractor(scope.get(), scope.get(), scope.get(), scope.get())
    }
}
