package com.telvaro.tribu.ui.fragment.home.chats

import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

/**
 * Navigation the chats list can trigger. ChatsFragment.createRouter implements it.
 */
interface ChatsFragmentRouter : BaseFragmentRouter {
    fun showChat(chat: ChatRoom)
}
