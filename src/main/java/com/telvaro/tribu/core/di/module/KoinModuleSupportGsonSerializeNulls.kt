/*
 * Supplies a Koin definition body that returns a new Gson which writes null fields as explicit
 * JSON nulls rather than omitting them.
 */
package com.telvaro.tribu.core.di.module

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KoinModuleSupportGsonSerializeNulls : (Scope, DefinitionParameters) -> Gson {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Gson {
        return GsonBuilder()
                .serializeNulls()
                .create()
    }
}
