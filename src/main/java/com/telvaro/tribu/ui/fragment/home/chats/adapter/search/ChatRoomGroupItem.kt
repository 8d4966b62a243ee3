/*
 * Wraps one chat room as a Groupie item for search results and reuses the same admin and group
 * holders as ChatListAdapter. The room's isChatWithAdmin flag chooses the layout, the view type
 * and so the holder class, so these three must stay in step. Because this is a data class, two
 * items with an equal room and listener compare equal.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.search

import android.view.View
import android.view.ViewGroup
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.ui.fragment.home.chats.adapter.base.BaseChatViewHolder
import com.telvaro.tribu.ui.fragment.home.chats.adapter.base.ChatAdminItemViewHolder
import com.telvaro.tribu.ui.fragment.home.chats.adapter.base.ChatGroupItemViewHolder
import com.telvaro.tribu.ui.fragment.home.chats.adapter.base.ChatListAdapter
import com.xwray.groupie.Item

data class ChatRoomGroupItem(
    private val chatRoom: ChatRoom,
    private val eventsListener: ChatListAdapter.ChatListEventsListener,
): Item<BaseChatViewHolder>() {

    override fun createViewHolder(itemView: View): BaseChatViewHolder {
        // viewType is this item's own getViewType, so an admin room gets the admin holder. The
        // cast requires the inflated layout root to be a ViewGroup.
        return when (viewType) {
            ADMIN_VIEW_TYPE -> ChatAdminItemViewHolder.newInstance(itemView as ViewGroup)
            else -> ChatGroupItemViewHolder.newInstance(itemView as ViewGroup)
        }
    }

    override fun getLayout(): Int {
        return if (chatRoom.isChatWithAdmin) {
            R.layout.chat_admin_list_item
        } else {
            R.layout.chat_group_list_item
        }
    }

    /**
     * Overrides Groupie's default of using the layout id as the type, so the type is always 0 or
     * 1.
     */
    override fun getViewType(): Int = if (chatRoom.isChatWithAdmin) ADMIN_VIEW_TYPE else GROUP_VIEW_TYPE

    override fun bind(viewHolder: BaseChatViewHolder, position: Int) {
        viewHolder.setData(chatRoom, eventsListener)
    }

    companion object {
        private const val ADMIN_VIEW_TYPE = 0
        private const val GROUP_VIEW_TYPE = 1
    }
}
