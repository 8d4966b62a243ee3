/*
 * Supplies a Koin definition body that returns a new Gson with default settings, which omits null
 * fields when serializing.
 */
package com.telvaro.tribu.core.di.module

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KoinModuleSupportGson : (Scope, DefinitionParameters) -> Gson {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Gson {
        return GsonBuilder()
                .create()
    }
}
