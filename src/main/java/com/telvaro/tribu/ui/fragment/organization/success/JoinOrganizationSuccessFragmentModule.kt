/*
 * Registers factories, so each lookup builds a new fragment view or a presenter with two
 * container-supplied dependencies.
 */
package com.telvaro.tribu.ui.fragment.organization.success

import org.koin.dsl.module

val joinOrganizationSuccessFragment = module {
    factory<JoinOrganizationSuccessFragmentView> { JoinOrganizationSuccessFragment() }
    factory<IJoinOrganizationSuccessFragmentPresenter> {
        JoinOrganizationSuccessFragmentPresenter(get(), get())
    }
}
