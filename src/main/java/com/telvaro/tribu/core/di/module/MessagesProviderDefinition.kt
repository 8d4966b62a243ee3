/*
 * Koin definition that creates a MessagesProvider around the scope's unqualified Gson each time it
 * is invoked, exposing it only through the IMessagesProvider interface.
 */
package com.telvaro.tribu.core.di.module

import com.google.gson.Gson
import com.telvaro.tribu.core.api.chat.IMessagesProvider
import com.telvaro.tribu.core.api.chat.MessagesProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessagesProviderDefinition : Function2<Scope, DefinitionParameters, IMessagesProvider> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IMessagesProvider {
        return MessagesProvider(scope.get(Gson::class))
    }
}
