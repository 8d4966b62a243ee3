/*
 * Supplies Koin with an opportunity interactor, resolving all four of its constructor arguments
 * from the calling scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.OpportunityInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OpportunityInteractorFactory : Function2<Scope, DefinitionParameters, IOpportunityInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IOpportunityInteractor {
        // Each get() infers its type from the constructor parameter in that position.
        return OpportunityInteractor(scope.get(), scope.get(), scope.get(), scope.get())
    }
}
