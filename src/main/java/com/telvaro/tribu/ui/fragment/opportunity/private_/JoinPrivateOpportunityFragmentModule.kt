/*
 * Registers Koin factories, so each request builds a new fragment as the view and a new presenter
 * with injected dependencies.
 */
package com.telvaro.tribu.ui.fragment.opportunity.private_

import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import org.koin.dsl.module

val JoinPrivateOpportunityFragmentModule = module {
    factory <JoinPrivateOpportunityFragmentView>{ JoinPrivateOpportunityFragment() }
    factory<IJoinPrivateOpportunityFragmentPresenter> { JoinPrivateOpportunityPresenter(get(), get<IOrganizationInteractor>()) }
}
