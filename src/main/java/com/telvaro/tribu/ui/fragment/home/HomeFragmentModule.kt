/*
 * Registers Koin factories, so each request builds a new HomeFragment or HomeFragmentPresenter.
 */
package com.telvaro.tribu.ui.fragment.home

import org.koin.dsl.module

val HomeFragmentModule = module {

    factory<HomeFragmentView> {
        HomeFragment()
    }

    factory<IHomeFragmentPresenter> {
        HomeFragmentPresenter(get(), get(), get(), get())
    }
}
