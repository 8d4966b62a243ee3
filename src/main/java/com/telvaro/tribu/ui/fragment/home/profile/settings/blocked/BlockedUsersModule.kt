/*
 * Koin factories: each injection creates a new fragment and presenter, with the presenter's
 * arguments resolved by get().
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.blocked

import org.koin.dsl.module

val BlockedUsersFragmentModule = module {

    factory<BlockedUsersView> { BlockedUsersFragment() }
    factory<IBlockedUsersPresenter> { BlockedUsersPresenter(get(), get(), get()) }
}
