/*
 * Koin factories create a new view, or a presenter from seven resolved dependencies, per
 * injection.
 */
package com.telvaro.tribu.ui.activity.main

import org.koin.dsl.module

val mainActivityModule = module {
    factory<MainActivityView> { MainActivity() }


    factory<IMainActivityPresenter> {
        MainActivityPresenter(get(), get(), get(), get(), get(), get(), get() )
    }
}
