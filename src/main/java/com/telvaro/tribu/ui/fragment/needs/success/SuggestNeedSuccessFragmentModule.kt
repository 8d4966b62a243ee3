/*
 * Koin factory bindings: each request builds a new fragment or presenter, with the presenter's two
 * arguments resolved by Koin.
 */
package com.telvaro.tribu.ui.fragment.needs.success

import org.koin.dsl.module

val SuggestNeedSuccessFragmentModule = module {
  factory<SuggestNeedSuccessFragmentView> {
    SuggestNeedSuccessFragment()
  }

  factory<ISuggestNeedSuccessFragmentPresenter> {
    SuggestNeedSuccessFragmentPresenter(get(), get())
  }
}
