/*
 * Feeds chat rooms into an endlessly loading list, taking rows from the data provider and handing
 * them to admin or group row holders. The parent DataEndlessAdapter drives loading, and this class
 * supplies only the provider, the listener, holder creation and binding. getItemViewType and
 * onCreateDataViewHolder share the same two constants, so a room's isChatWithAdmin flag picks both
 * its row type and its holder class. When its try-again control is tapped, the "more" row restarts
 * loading through forceLoad.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.base

import android.view.View
import android.view.ViewGroup
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider

class ChatListAdapter(
    private val dataProvider: IDataEndlessAdapterDataProvider<ChatRoom>,
    private val eventsListener: ChatListEventsListener
) : DataEndlessAdapter<BaseChatViewHolder, MoreViewHolder, ChatRoom>(10, 5) {

    override fun getDataProvider(): IDataEndlessAdapterDataProvider<ChatRoom> = dataProvider

    override fun getEventsListener(): ChatListEventsListener = eventsListener

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseChatViewHolder {
        return when (viewType) {
            // Any other type, including GROUP_VIEW_TYPE, falls through to the group holder.
            ADMIN_VIEW_TYPE -> ChatAdminItemViewHolder.newInstance(parent)
            else -> ChatGroupItemViewHolder.newInstance(parent)
        }
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        return MoreViewHolder.newInstance(
            parent,
            object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
                override fun onTryAgainClick() {
                    forceLoad()
                }
            }
        )
    }

    override fun onBindDataViewHolder(holder: BaseChatViewHolder, position: Int) {
        val item = getDataItem(position)
        // A position with no item yet keeps its holder but hides it with GONE. A later bind with
        // data sets it back to VISIBLE, because a recycled holder may arrive hidden.
        if (item != null) {
            if (holder.view.visibility != View.VISIBLE) {
                holder.view.visibility = View.VISIBLE
            }
            holder.setData(getDataItem(position), getEventsListener())
        } else {
            holder.view.visibility = View.GONE
        }
    }

    /**
     * Subclasses receive the room a user picks, and the same listener instance is passed into each
     * holder's setData.
     */
    abstract class ChatListEventsListener : DataEndlessAdapterEventsListener() {
        abstract fun onChatRoomSelected(chatRoom: ChatRoom)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getDataItem(position)
        // A missing item and a false flag both give GROUP_VIEW_TYPE. For example, null gives 1 and
        // isChatWithAdmin true gives 0.
        return if (item?.isChatWithAdmin == true) ADMIN_VIEW_TYPE else GROUP_VIEW_TYPE
    }

    /**
     * Reloads the list data.
     */
    fun reload() = forceLoad(true)

    companion object {
        private const val ADMIN_VIEW_TYPE = 0
        private const val GROUP_VIEW_TYPE = 1
    }
}
