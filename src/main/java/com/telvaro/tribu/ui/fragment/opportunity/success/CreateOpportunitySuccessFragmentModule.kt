/*
 * Registers Koin factories for the success fragment and its presenter, creating a new instance on
 * each lookup.
 */
package com.telvaro.tribu.ui.fragment.opportunity.success

import org.koin.dsl.module

val CreateOpportunitySuccessFragmentModule = module {
    factory<CreateOpportunitySuccessFragmentView> { CreateOpportunitySuccessFragment() }
    factory<ICreateOpportunitySuccessFragmentPresenter> { CreateOpportunitySuccessFragmentPresenter(get()) }
}
