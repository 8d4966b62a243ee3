/*
 * Registers the profile screen's view and presenter in Koin as factories, so every lookup builds a
 * new instance; the presenter gets its disposable container and interactors from the same
 * container.
 */
package com.telvaro.tribu.ui.fragment.login.profile

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor

import io.reactivex.disposables.CompositeDisposable

import org.koin.core.module.Module
import org.koin.dsl.module

val createProfileFragmentModule: Module = module {
    factory<CreateProfileFragmentView> {
        CreateProfileFragment()
    }

    factory<ICreateProfileFragmentPresenter> {
        CreateProfileFragmentPresenter(
            get<CompositeDisposable>(),
            get<IAuthInteractor>(),
            get<IOrganizationInteractor>(),
            get<IAnalyticsInteractor>()
        )
    }
}
