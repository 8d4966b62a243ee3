/*
 * Koin definition that builds the ChatService client by having the scope's Retrofit create an
 * implementation of that interface.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.chat.ChatService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object ChatServiceDefinition : Function2<Scope, DefinitionParameters, ChatService> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ChatService {
        // Resolution fails here if no Retrofit is registered in the graph.
        return scope.get<Retrofit>().create(ChatService::class.java)
    }
}
