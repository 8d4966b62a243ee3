/*
 * Registers Koin factories, so each injection builds a new view or presenter.
 */
package com.telvaro.tribu.ui.fragment.opportunity.calendar

import org.koin.dsl.module

val AddToCalendarOpportunityModule = module {
    factory<AddToCalendarOpportunityView> { AddToCalendarOpportunityFragment() }
    factory<IAddToCalendarOpportunityPresenter> { AddToCalendarOpportunityPresenter(get()) }
}
