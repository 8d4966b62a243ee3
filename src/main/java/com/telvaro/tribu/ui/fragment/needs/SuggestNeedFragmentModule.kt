/*
 * Registers Koin factories, so each injection creates a new fragment or presenter.
 */
package com.telvaro.tribu.ui.fragment.needs

import org.koin.dsl.module

val SuggestNeedFragmentModule = module {
    factory<SuggestNeedFragmentView> { SuggestNeedFragment() }
    factory<ISuggestNeedFragmentPresenter> { SuggestNeedFragmentPresenter(get(), get(), get()) }
}
