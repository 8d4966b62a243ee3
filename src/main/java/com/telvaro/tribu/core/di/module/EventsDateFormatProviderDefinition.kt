/*
 * Koin definition that returns the EventsDateFormatProvider object itself, ignoring scope and
 * parameters, so every call yields the same instance.
 */
package com.telvaro.tribu.core.di.module

import com.telvaro.tribu.core.util.EventsDateFormatProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventsDateFormatProviderDefinition : Function2<Scope, DefinitionParameters, EventsDateFormatProvider> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): EventsDateFormatProvider {
        return EventsDateFormatProvider
    }
}
