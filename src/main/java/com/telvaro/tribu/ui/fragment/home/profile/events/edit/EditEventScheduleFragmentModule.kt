/*
 * Koin bindings that create a new edit fragment, and a new presenter with four resolved
 * dependencies, on each request.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.edit

import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentView

import org.koin.dsl.module

val EditEventScheduleFragmentModule = module {
    factory<EventScheduleFragmentView> {
        EditEventScheduleFragment()
    }

    factory<IEditEventScheduleFragmentPresenter> {
        EditEventScheduleFragmentPresenter(get(), get(), get(), get())
    }
}
