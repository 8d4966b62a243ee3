/*
 * Supplies IGCMReceiver by handing back the GCMController singleton instead of building a separate
 * receiver.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.fcm.GCMController
import com.telvaro.tribu.core.fcm.IGCMReceiver
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GcmReceiverDefinition : Function2<Scope, DefinitionParameters, IGCMReceiver> {
    override fun invoke(scope: Scope, params: DefinitionParameters): IGCMReceiver {
        // The returned controller must implement IGCMReceiver.
        return scope.get<GCMController>()
    }
}
