/*
 * Supplies Koin with a profile interactor whose six constructor arguments are all resolved from
 * the calling scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.api.profile.ProfileInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileInteractorFactory : Function2<Scope, DefinitionParameters, IProfileInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IProfileInteractor {
        // Each get() takes its type from the constructor parameter at the same position.
        return ProfileInteractor(scope.get(), scope.get(), scope.get(), scope.get(),
                scope.get(), scope.get())
    }

}
