/*
 * Koin module that builds a new fragment view and a new info presenter each time one is requested,
 * resolving the presenter's six constructor arguments by type from the graph.
 */
@file:JvmName("IOpportunityInfoFragmentModuleKt")

package com.telvaro.tribu.ui.fragment.opportunity.info

import org.koin.dsl.module

val OpportunityInfoFragmentModule = module {
    factory<OpportunityInfoFragmentView> { OpportunityInfoFragment() }
    factory<IOpportunityInfoFragmentPresenter> {
        OpportunityInfoFragmentPresenter(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
}
