/*
 * Supplies Koin with a translate interactor, filling its four constructor arguments from the
 * calling scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.translate.ITranslateInteractor
import com.telvaro.tribu.core.api.translate.TranslateInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TranslateInteractorFactory : Function2<Scope, DefinitionParameters, ITranslateInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): ITranslateInteractor {
        // Each get() infers its type from the constructor parameter in that position.
        return TranslateInteractor(scope.get(), scope.get(), scope.get(), scope.get())
    }
}
