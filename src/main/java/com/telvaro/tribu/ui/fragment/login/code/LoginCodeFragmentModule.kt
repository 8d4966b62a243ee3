/*
 * Registers the login code view and presenter in Koin as factories, so each lookup creates a new
 * instance; the presenter's disposable container and its auth, organization and analytics
 * interactors are all resolved from the same container.
 */
package com.telvaro.tribu.ui.fragment.login.code

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import io.reactivex.disposables.CompositeDisposable
import org.koin.dsl.module

val loginCodeFragmentModule = module {
    factory<LoginCodeFragmentView> { LoginCodeFragment() }
    factory<ILoginCodeFragmentPresenter> {
        LoginCodeFragmentPresenter(
            get<CompositeDisposable>(),
            get<IAuthInteractor>(),
            get<IOrganizationInteractor>(),
            get<IAnalyticsInteractor>()
        )
    }
}
