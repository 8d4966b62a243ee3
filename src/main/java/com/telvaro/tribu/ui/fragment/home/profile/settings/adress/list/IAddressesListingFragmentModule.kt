/*
 * This Koin module builds a new view and a new presenter on each request and resolves the
 * presenter's two dependencies from the graph.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list

import org.koin.dsl.module

val AddressesListingFragmentModule = module {
    factory<AddressesListingFragmentPresenterView> { AddressesListingFragment() }
    factory<IAddressesListingFragmentPresenter> { AddressesListingFragmentPresenter(get(), get()) }
}
