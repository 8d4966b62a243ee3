/*
 * Registers Koin factories that build a new error-status fragment view and presenter on every
 * lookup.
 */
package com.telvaro.tribu.ui.fragment.opportunity.status

import org.koin.core.module.Module
import org.koin.dsl.module

val joinOpportunityErrorStatusFragmentModule : Module = module {

    factory<JoinOpportunityErrorStatusFragmentView> {
        JoinOpportunityErrorStatusFragment()
    }

    factory<IJoinOpportunityErrorStatusFragmentPresenter> {
        JoinOpportunityErrorStatusFragmentPresenter(get())
    }
}
