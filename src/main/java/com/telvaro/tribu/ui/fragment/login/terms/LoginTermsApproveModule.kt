/*
 * Registers Koin factories for this screen, so each injection creates a new view and a new
 * presenter instance.
 */
package com.telvaro.tribu.ui.fragment.login.terms

import org.koin.core.module.Module
import org.koin.dsl.module

val LoginTermsApproveFragmentModule: Module = module {

    factory<LoginTermsApproveView> {
        LoginTermsApproveFragment()
    }

    factory<ILoginTermsApprovePresenter> {
        // The four get() calls resolve CompositeDisposable and the profile, auth and organization
        // interactors.
        LoginTermsApprovePresenter(
                get(),
                get(),
                get(),
                get()
        )
    }


}
