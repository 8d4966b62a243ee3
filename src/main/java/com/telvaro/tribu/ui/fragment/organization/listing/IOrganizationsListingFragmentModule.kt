/*
 * Registers Koin factories that build a new listing fragment, and a new presenter from two
 * resolved dependencies, on every request.
 */
package com.telvaro.tribu.ui.fragment.organization.listing

import org.koin.dsl.module

val OrganizationsListingFragmentModule = module {

    factory<OrganizationsListingFragmentPresenterView> {
        OrganizationsListingFragment()
    }

    factory<IOrganizationsListingFragmentPresenter> {
        OrganizationsListingFragmentPresenter(
            get(),
            get()
        )
    }
}
