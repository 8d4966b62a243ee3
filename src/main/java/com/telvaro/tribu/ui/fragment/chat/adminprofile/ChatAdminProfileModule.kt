/*
 * Koin module binding the fragment as the view and the presenter as fresh instances on every
 * lookup, with both presenter dependencies resolved by get().
 */
package com.telvaro.tribu.ui.fragment.chat.adminprofile

import org.koin.dsl.module

val ChatAdminProfileFragmentModule = module {
    factory<ChatAdminProfileView> { ChatAdminProfileFragment() }
    factory<IChatAdminProfilePresenter> { ChatAdminProfilePresenter(get(), get()) }
}
