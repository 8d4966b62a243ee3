/*
 * Registers Koin factories, so each request builds a new fragment view or a presenter from three
 * injected dependencies.
 */
package com.telvaro.tribu.ui.fragment.organization.search

import org.koin.dsl.module

val searchOrganizationModule = module {
    factory<SearchOrganizationFragmentView> { SearchOrganizationFragment() }
    factory<ISearchOrganizationFragmentPresenter> {
        SearchOrganizationFragmentPresenter(
            get(),
            get(),
            get()
        )
    }
}
