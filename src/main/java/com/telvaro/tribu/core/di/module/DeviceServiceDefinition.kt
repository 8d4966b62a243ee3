/*
 * Koin definition that returns a DeviceService implementation created by the Retrofit resolved
 * from the scope.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.api.device.DeviceService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object DeviceServiceDefinition : Function2<Scope, DefinitionParameters, DeviceService> {
    override fun invoke(scope: Scope, params: DefinitionParameters): DeviceService {
        // Retrofit builds the client from the annotated interface methods.
        return scope.get<Retrofit>().create(DeviceService::class.java)
    }
}
