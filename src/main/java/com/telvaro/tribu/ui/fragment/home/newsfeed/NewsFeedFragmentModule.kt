package com.telvaro.tribu.ui.fragment.home.newsfeed

import org.koin.dsl.module

val NewsFeedFragmentModule = module {
    // Each request builds a new fragment.
    factory<NewsFeedFragmentView> {
        NewsFeedFragment()
    }
    // Each injection builds a new presenter; its five dependencies are resolved by type.
    factory<INewsFeedFragmentPresenter> {
        NewsFeedFragmentPresenter(get(), get(), get(), get(), get())
    }
}
