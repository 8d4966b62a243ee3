package com.telvaro.tribu.ui.fragment.home.chats

import org.koin.dsl.module

val ChatsFragmentModule = module {
    // Each request builds a new fragment.
    factory<ChatsFragmentView> {
        ChatsFragment()
    }
    // Each injection builds a new presenter; its three dependencies are resolved by type.
    factory<IChatsFragmentPresenter> {
        ChatsFragmentPresenter(get(), get(), get())
    }
}
