/*
 * Koin module that creates a new consents fragment view and presenter, from three injected
 * dependencies, on each request.
 */
package com.telvaro.tribu.ui.fragment.opportunity.consents

import org.koin.dsl.module

val OpportunityConsentsModule = module {
    factory<OpportunityConsentsFragmentView> { OpportunityConsentsFragment() }
    factory<IOpportunityConsentsFragmentPresenter> { OpportunityConsentsFragmentPresenter(get(), get(), get()) }
}
