/*
 * Registers Koin factories for the phone login screen, so each lookup builds a new fragment or a
 * new presenter wired with a CompositeDisposable, auth interactor and analytics interactor from
 * the container.
 */
package com.telvaro.tribu.ui.fragment.login.phone

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor

import io.reactivex.disposables.CompositeDisposable

import org.koin.dsl.module

val phoneLoginModule = module {
    factory<LoginPhoneFragmentView> {
        LoginPhoneFragment()
    }
    factory<ILoginPhoneFragmentPresenter> {
        LoginPhoneFragmentPresenter(
            disposable = get<CompositeDisposable>(),
            authInteractor = get<IAuthInteractor>(),
            iAnalyticsInteractor = get<IAnalyticsInteractor>()
        )
    }
}
