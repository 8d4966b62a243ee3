/*
 * Koin module that builds a new fragment view and a new presenter, which takes three injected
 * dependencies, on each request.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.text

import org.koin.dsl.module

val AddEventTextFragmentModule = module {
    factory<AddEventTextFragmentView> {
        AddEventTextFragment()
    }

    factory<IAddEventTextFragmentPresenter> { AddEventTextFragmentPresenter(get(), get(), get()) }
}
