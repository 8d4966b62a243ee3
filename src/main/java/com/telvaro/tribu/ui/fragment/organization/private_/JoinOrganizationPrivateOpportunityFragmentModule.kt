/*
 * Koin bindings that build a new fragment and presenter per request, with the presenter's
 * CompositeDisposable resolved by get().
 */
package com.telvaro.tribu.ui.fragment.organization.private_

import org.koin.dsl.module

val JoinOrganizationPrivateOpportunityFragmentModule = module {

    factory<JoinOrganizationPrivateOpportunityFragmentView> { JoinOrganizationPrivateOpportunityFragment() }

    factory<IJoinOrganizationPrivateOpportunityFragmentPresenter> {
        JoinOrganizationPrivateOpportunityFragmentPresenter(get())
    }

}
