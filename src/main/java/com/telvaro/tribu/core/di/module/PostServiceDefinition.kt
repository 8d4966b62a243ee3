/*
 * Koin definition that returns a PostService implementation generated by the Retrofit resolved
 * from the scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.post.PostService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object PostServiceDefinition : Function2<Scope, DefinitionParameters, PostService> {
    override fun invoke(scope: Scope, params: DefinitionParameters): PostService {
        // Resolution fails here if no Retrofit is registered.
        return scope.get<Retrofit>().create(PostService::class.java)
    }
}
