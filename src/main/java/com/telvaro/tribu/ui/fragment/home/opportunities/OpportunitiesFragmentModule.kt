/*
 * Koin module that gives the opportunities screen its view and presenter as factories, so every
 * lookup builds a new instance, with the presenter's four dependencies resolved from the
 * container.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities

import io.reactivex.disposables.CompositeDisposable
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import org.koin.dsl.module

val OpportunitiesFragmentModule = module {

    // Callers asking for the view interface get the concrete fragment.
    factory<OpportunitiesFragmentView> { OpportunitiesFragment() }

    factory<IOpportunitiesFragmentPresenter> {
        OpportunitiesFragmentPresenter(
            get<CompositeDisposable>(),
            get<IOrganizationInteractor>(),
            get<IOpportunityInteractor>(),
            get<IProfileInteractor>()
        )
    }
}
