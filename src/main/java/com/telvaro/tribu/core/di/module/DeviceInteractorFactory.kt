/*
 * Builds the device interactor for Koin from six dependencies resolved from the scope: the Android
 * context and resources, Gson, a CompositeDisposable, the device service and a profile interactor.
 */
package com.telvaro.tribu.core.di.module

import android.content.Context
import android.content.res.Resources
import com.google.gson.Gson
import com.telvaro.tribu.core.api.device.DeviceInteractor
import com.telvaro.tribu.core.api.device.DeviceService
import com.telvaro.tribu.core.api.device.IDeviceInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeviceInteractorFactory :
        Function2<Scope, DefinitionParameters, IDeviceInteractor> {
    override fun invoke(scope: Scope, it: DefinitionParameters): IDeviceInteractor {
        val context: Context = scope.get()
        val disposable: CompositeDisposable = scope.get()
        val gson: Gson = scope.get()
        val resources: Resources = scope.get()
        val service: DeviceService = scope.get()
        val interactor: IProfileInteractor = scope.get()
        // The explicit local types decide what each get() resolves, so the argument order here
        // must match the constructor, not the order the values were fetched in.
        return DeviceInteractor(service, context, disposable, gson, resources, interactor)
    }
}
