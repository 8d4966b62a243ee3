/*
 * Registers Koin factories for the create-opportunity screen. Each request builds a new fragment
 * as its view, and a new presenter wired with interactors and a disposable container resolved from
 * the same Koin graph when the presenter is requested.
 */
package com.telvaro.tribu.ui.fragment.opportunity.create

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.translate.ITranslateInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val CreateOpportunityFragmentModule = module {
    factory<CreateOpportunityFragmentView> { CreateOpportunityFragment() }
    factory<ICreateOpportunityFragmentPresenter> {
        CreateOpportunityFragmentPresenter(
            disposable = get<CompositeDisposable>(),
            iOpportunityInteractor = get<IOpportunityInteractor>(),
            iAnalyticsInteractor = get<IAnalyticsInteractor>(),
            iTranslateInteractor = get<ITranslateInteractor>()
        )
    }
}
