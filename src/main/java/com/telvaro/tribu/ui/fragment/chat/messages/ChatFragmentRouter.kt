/*
 * Declares the navigation the chat screen needs beyond the base router: a chat room's admin list
 * and adding an opportunity to a calendar.
 */
package com.telvaro.tribu.ui.fragment.chat.messages

import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface ChatFragmentRouter : BaseFragmentRouter {
    fun showChatAdmins(chatRoom: ChatRoom)
    fun showAddToCalendar(opportunity: BaseOpportunityModel)
}
