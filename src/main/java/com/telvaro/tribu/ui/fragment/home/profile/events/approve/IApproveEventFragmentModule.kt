/*
 * Koin module that builds a new view each time and a presenter from three injected dependencies.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.approve

import org.koin.dsl.module

val ApproveEventFragmentModule = module {

    factory<ApproveEventFragmentView> { ApproveEventFragment() }

    factory<IApproveEventFragmentPresenter> {
        ApproveEventFragmentPresenter(get(), get(), get() )
    }
}
