/*
 * Koin definition that assembles a PushConsumer from the scope's IChatInteractor and
 * IMessagesProvider, so both must be resolvable when it runs, and returns it typed as
 * IPushConsumer.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.chat.IMessagesProvider
import com.telvaro.tribu.core.fcm.IPushConsumer
import com.telvaro.tribu.core.fcm.PushConsumer
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PushConsumerDefinition : Function2<Scope, DefinitionParameters, IPushConsumer> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): IPushConsumer {
        return PushConsumer(scope.get<IChatInteractor>(), scope.get<IMessagesProvider>())
    }
}
