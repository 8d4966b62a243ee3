package com.telvaro.tribu.ui.fragment.home.opportunities.map

import org.koin.dsl.module

val OpportunitiesMapFragmentModule = module {
    // Each request builds a new fragment.
    factory<OpportunitiesMapFragmentView> {
        OpportunitiesMapFragment()
    }
    // Each injection builds a new presenter; its four dependencies are resolved by type.
    factory<IOpportunitiesMapFragmentPresenter> {
        OpportunitiesMapFragmentPresenter(get(), get(), get(), get())
    }
}
