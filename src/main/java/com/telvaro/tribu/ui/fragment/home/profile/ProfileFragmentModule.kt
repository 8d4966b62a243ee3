/*
 * Registers Koin factories, so each lookup builds a new profile view or a new presenter from six
 * injected dependencies.
 */
package com.telvaro.tribu.ui.fragment.home.profile

import org.koin.dsl.module

val ProfileFragmentModule = module {
    factory<ProfileFragmentView> {
        ProfileFragment()
    }
    factory<IProfileFragmentPresenter> {
        ProfileFragmentPresenter(get(),
                get(),
                get(),
                get(),
                get(),
                get()
        )
    }
}
