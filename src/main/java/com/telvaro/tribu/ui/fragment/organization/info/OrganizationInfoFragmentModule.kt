/*
 * Declares a Koin module for the organization info screen: it binds a new OrganizationInfoFragment
 * to its view interface and builds the presenter from a CompositeDisposable and three interactors
 * taken from the container.
 */
package com.telvaro.tribu.ui.fragment.organization.info

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val organizationInfoModule = module {

    factory<OrganizationInfoFragmentView> {
        OrganizationInfoFragment()
    }
    // Because this is a factory, each lookup builds a new presenter, and Koin fails the lookup if
    // any of the four requested types has no definition.
    factory<IOrganizationInfoFragmentPresenter> {
        OrganizationInfoFragmentPresenter(
            get<CompositeDisposable>(),
            get<IOrganizationInteractor>(),
            get<IAnalyticsInteractor>(),
            get<IChatInteractor>()
        )
    }

}
