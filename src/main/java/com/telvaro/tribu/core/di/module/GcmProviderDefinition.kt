/*
 * Supplies IGCMProvider by returning the GCMController singleton, so provider callers share one
 * controller instance.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.fcm.GCMController
import com.telvaro.tribu.core.fcm.IGCMProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GcmProviderDefinition : Function2<Scope, DefinitionParameters, IGCMProvider> {
    override fun invoke(scope: Scope, params: DefinitionParameters): IGCMProvider {
        // The returned controller must implement IGCMProvider.
        return scope.get<GCMController>()
    }
}
