/*
 * Registers GCMController as a singleton and exposes it as IGCMReceiver and IGCMProvider through
 * definitions that fetch that controller, so all three bindings return one object.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.fcm.GCMController
import com.telvaro.tribu.core.fcm.IGCMProvider
import com.telvaro.tribu.core.fcm.IGCMReceiver
import org.koin.core.module.Module

internal object GcmModuleBlock : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // The controller is registered first because the other two definitions resolve it.
        module.single<GCMController>(override = false, definition = GcmControllerDefinition)
        module.single<IGCMReceiver>(override = false, definition = GcmReceiverDefinition)
        module.single<IGCMProvider>(override = false, definition = GcmProviderDefinition)
    }
}
