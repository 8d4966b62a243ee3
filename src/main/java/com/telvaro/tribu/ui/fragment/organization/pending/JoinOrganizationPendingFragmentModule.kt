/*
 * Koin factories create a new fragment and a new presenter on each request. The presenter's
 * CompositeDisposable comes from the container.
 */
package com.telvaro.tribu.ui.fragment.organization.pending

import org.koin.dsl.module

val joinOrganizationPendingFragment = module {
    factory<JoinOrganizationPendingFragmentView> { JoinOrganizationPendingFragment() }
    factory<IJoinOrganizationPendingFragmentPresenter> { JoinOrganizationPendingFragmentPresenter(disposable = get()) }
}
