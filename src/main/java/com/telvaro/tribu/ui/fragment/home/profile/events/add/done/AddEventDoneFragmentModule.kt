/*
 * Registers the screen and its presenter as Koin factories, so each injection creates a fresh
 * instance.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.done

import org.koin.dsl.module

val AddEventDoneFragmentModule = module {
    factory { AddEventDoneFragment() as AddEventDoneFragmentView }
    factory { AddEventDoneFragmentPresenter(get()) as IAddEventDoneFragmentPresenter }
}
