/*
 * Koin factories creating a new fragment and a new presenter on each request.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo

import org.koin.dsl.module

val AddEventVoFragmentModule = module {
    factory<AddEventVoFragmentView> { AddEventVoFragment() }

    factory<IAddEventVoFragmentPresenter> { AddEventVoFragmentPresenter(get(), get()) }
}
