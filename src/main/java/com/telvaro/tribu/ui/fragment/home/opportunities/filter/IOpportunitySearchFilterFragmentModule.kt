/*
 * Registers Koin factories that build a new filter fragment as the view and a new presenter with
 * four injected dependencies.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter

import org.koin.dsl.module

val OpportunitySearchFilterFragmentModule = module {
    factory<OpportunitySearchFilterFragmentView> {
        OpportunitySearchFilterFragment()
    }
    factory<IOpportunitySearchFilterFragmentPresenter> {
        OpportunitySearchFilterFragmentPresenter(get(), get(), get(), get())
    }
}
