/*
 * Koin module that creates a new joined-screen view and presenter on each request, filling the
 * presenter's single argument from the graph.
 */
@file:JvmName("IOpportunityJoinedFragmentModuleKt")

package com.telvaro.tribu.ui.fragment.opportunity.joined

import org.koin.dsl.module

val OpportunityJoinedFragmentModule = module {
    factory<OpportunityJoinedFragmentView> { OpportunityJoinedFragment() }
    factory<IOpportunityJoinedFragmentPresenter> {
        OpportunityJoinedFragmentPresenter(
            get()
        )
    }
}
