/*
 * Supplies Koin with an auth interactor whose six constructor arguments are all resolved from the
 * calling scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.auth.AuthInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AuthInteractorFactory : Function2<Scope, DefinitionParameters, IAuthInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IAuthInteractor {
        // A lookup fails if the scope has no definition for the type that the parameter in that
        // position expects.
        return AuthInteractor(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
