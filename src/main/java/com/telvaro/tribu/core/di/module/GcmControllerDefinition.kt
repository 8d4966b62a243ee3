/*
 * Koin definition that constructs the GCMController from four dependencies resolved in the scope:
 * a Context, a CompositeDisposable, the device interactor and the push consumer.
 */
package com.telvaro.tribu.core.di.module

import android.content.Context
import com.telvaro.tribu.core.api.device.IDeviceInteractor
import com.telvaro.tribu.core.fcm.GCMController
import com.telvaro.tribu.core.fcm.IPushConsumer
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GcmControllerDefinition : Function2<Scope, DefinitionParameters, GCMController> {
    override fun invoke(scope: Scope, params: DefinitionParameters): GCMController {
        // The arguments must stay in the constructor's order, and if any of the four types is
        // unregistered, resolution fails when this runs.
        return GCMController(
            scope.get<Context>(),
            scope.get<CompositeDisposable>(),
            scope.get<IDeviceInteractor>(),
            scope.get<IPushConsumer>()
        )
    }
}
