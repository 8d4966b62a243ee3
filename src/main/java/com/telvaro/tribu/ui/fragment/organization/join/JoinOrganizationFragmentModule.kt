/*
 * Declares a Koin module for the join-organization screen: it binds a new JoinOrganizationFragment
 * to its view interface and builds the presenter from a CompositeDisposable, three interactors and
 * a ProfileDisk taken from the container.
 */
package com.telvaro.tribu.ui.fragment.organization.join

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val joinOrganizationInfoModule = module {

    factory<JoinOrganizationFragmentView> {
        JoinOrganizationFragment()
    }
    // The arguments are positional, so their order must match the order of the presenter
    // constructor's parameters.
    factory<IJoinOrganizationFragmentPresenter> {
        JoinOrganizationFragmentPresenter(
            get<CompositeDisposable>(),
            get<IOrganizationInteractor>(),
            get<IProfileInteractor>(),
            get<IAnalyticsInteractor>(),
            get<ProfileDisk>()
        )
    }

}
