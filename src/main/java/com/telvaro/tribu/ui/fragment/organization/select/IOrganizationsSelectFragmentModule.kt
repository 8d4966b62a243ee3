/*
 * Registers Koin factories, so each injection of the view or the presenter builds a new instance;
 * the presenter gets four dependencies resolved by type.
 */
package com.telvaro.tribu.ui.fragment.organization.select

import org.koin.dsl.module

val OrganizationsSelectFragmentModule = module {

    factory<OrganizationsSelectFragmentView> {
        OrganizationsSelectFragment() as OrganizationsSelectFragmentView
    }

    factory<IOrganizationsSelectFragmentPresenter> {
        OrganizationsSelectFragmentPresenter(get(), get(), get(), get())
    }
    }
