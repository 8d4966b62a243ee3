/*
 * Koin module in which factory builds a fresh fragment or presenter on every request, and the
 * presenter gets its CompositeDisposable injected.
 */
package com.telvaro.tribu.ui.fragment.organization.leave

import org.koin.dsl.module

val leaveOrganizationFragment = module{
    factory<LeaveOrganizationFragmentView> { LeaveOrganizationFragment() }
    factory<ILeaveOrganizationFragmentPresenter> { LeaveOrganizationFragmentPresenter(get()) }
}
