/*
 * Supplies Koin with a chat interactor, resolving its five constructor arguments from the calling
 * scope by the type each parameter declares.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.chat.ChatInteractor
import com.telvaro.tribu.core.api.chat.IChatInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatInteractorFactory : Function2<Scope, DefinitionParameters, IChatInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IChatInteractor {
        return ChatInteractor(scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
    }
}
