/*
 * Koin module for the events screen, where each lookup creates a new EventsFragment or a new
 * EventsFragmentPresenter built from a CompositeDisposable and the report, organization and
 * opportunity interactors, all resolved by type.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events

import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.report.IReportInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val EventsFragmentModule = module {
    factory<EventsFragmentView> { EventsFragment() }
    factory<IEventsFragmentPresenter> {
        EventsFragmentPresenter(
            get<CompositeDisposable>(),
            get<IReportInteractor>(),
            get<IOrganizationInteractor>(),
            get<IOpportunityInteractor>()
        )
    }
}
