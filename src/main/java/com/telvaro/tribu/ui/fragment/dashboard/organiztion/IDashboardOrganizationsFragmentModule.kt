/*
 * Registers Koin factories, so each request builds a new organizations dashboard view and
 * presenter.
 */
package com.telvaro.tribu.ui.fragment.dashboard.organiztion

import org.koin.dsl.module

val DashboardOrganizationsFragmentModule = module {
    factory<DashboardOrganizationsFragmentView> { DashboardOrganizationsFragment() }
    factory<IDashboardOrganizationsFragmentPresenter> { DashboardOrganizationsFragmentPresenter(get(), get()) }
}
