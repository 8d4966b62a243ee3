/*
 * Koin bindings for this screen; factory builds a new fragment or presenter per request, with
 * constructor dependencies resolved by type.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule

import org.koin.dsl.module

val AddEventScheduleFragmentModule = module {
    factory<AddEventScheduleFragmentView> { AddEventScheduleFragment() }
    factory<IAddEventScheduleFragmentPresenter> {
        AddEventScheduleFragmentPresenter(get(), get(), get(), get())
    }
}
