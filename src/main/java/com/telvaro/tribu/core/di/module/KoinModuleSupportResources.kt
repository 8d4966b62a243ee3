/*
 * Gives Koin the application's Resources. koinNetworkModule registers this as a single, so every
 * lookup shares one instance.
 */
package com.telvaro.tribu.core.di.module

import android.content.res.Resources
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Its function type matches a Koin definition, so it is passed in as one.
 */
internal object KoinModuleSupportResources : (Scope, DefinitionParameters) -> Resources {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Resources {


        // Needs androidContext set when Koin starts; otherwise androidApplication() throws.
        return scope.androidApplication().resources
    }
}
