/*
 * Supplies Koin with a post interactor, resolving its four constructor arguments from the calling
 * scope by each parameter's declared type.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.post.IPostInteractor
import com.telvaro.tribu.core.api.post.PostInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PostInteractorFactory : Function2<Scope, DefinitionParameters, IPostInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IPostInteractor {
        return PostInteractor(scope.get(), scope.get(), scope.get(), scope.get())
    }
}
