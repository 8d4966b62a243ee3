/*
 * Registers Koin factories that build a new location-enable fragment view and a presenter whose
 * constructor argument Koin resolves.
 */
package com.telvaro.tribu.ui.fragment.login.location

import org.koin.core.module.Module
import org.koin.dsl.module

val LocationEnableFragmentModule: Module = module {
    factory<LocationEnableFragmentView> { LocationEnableFragment() }
    factory<ILocationEnableFragmentPresenter> {
        LocationEnableFragmentPresenter(
            get()
        )
    }
}
