/*
 * Shows paginated chat messages as RecyclerView rows, one view holder per message. Messages are
 * incoming or outgoing, decided by the room type and the sender id. Each row is grouped by
 * comparing its message with the item at the next position, checking for the same day and the same
 * user. The newest message sits at index 0, because addMessage puts new messages there.
 * Highlighting rebinds rows with an Int payload instead of a full bind, and local add and delete
 * rebuild the paginated data before notifying the adapter.
 */
package com.telvaro.tribu.ui.fragment.chat.messages.adapter

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.chat.model.ChatType
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.DefaultPaginatedData
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import java.util.Date

class ChatMessagesAdapter(
    private val dataProvider: IDataEndlessAdapterDataProvider<ChatMessage>,
    private val eventsListener: ChatsMessageEventsListener,
    private val profileId: Int,
    private val isPersonalChat: Boolean,
    private val chatFileActionListener: ChatFileActionListener,
    private val chatAdminModel: AdminProfileModel?,
    private val chatRoom: ChatRoom,
    private val lifecycleOwner: LifecycleOwner
) : DataEndlessAdapter<RecyclerView.ViewHolder, MoreViewHolder, ChatMessage>(20, 20) {

    companion object

    /**
     * Using the lazy delegate to defer the calendar instantiation once and to be thread-safe
     */
    private val calendar1 by lazy {
        DateTimeHelper.getNewGMTCalendarInstance(0L)
    }

    private val calendar2 by lazy {
        DateTimeHelper.getNewGMTCalendarInstance(0L)
    }

    override fun getDataProvider(): IDataEndlessAdapterDataProvider<ChatMessage> = dataProvider

    override fun getEventsListener(): ChatsMessageEventsListener = eventsListener

    /**
     * View type 1 gives an incoming holder, and any other type (2, from getDataItemViewType) gives
     * an outgoing one.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            ChatIncomingMessageViewHolder.newInstance(
                chatRoom, parent, eventsListener, chatFileActionListener, lifecycleOwner
            )

        } else {
            ChatOutgoingMessageViewHolder.newInstance(
                chatRoom, parent, eventsListener, chatFileActionListener, lifecycleOwner
            )
        }
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        return MoreViewHolder.newInstance(parent, object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                // The retry button on the loading row asks the base adapter to load again.
                forceLoad()
            }
        })
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // nextModel is the item one position further on, which is an older message, and it is null
        // at the last position.
        val count = itemCount - 1

        val currentModel = getDataItem(position)
        val nextModel = if (position != count) getDataItem(position + 1) else null

        if (currentModel != null) {
            // for a personal chat show the chat admin's profile

            if (isPersonalChat) {
                (holder as ChatMessageViewHolder).setProfile(
                    position == totalCount - 1, chatAdminModel
                ) { eventsListener.onAdminProfileClick(it) }
            }

            /**
             * messages with id -1 are hidden
             */
            if (currentModel.id == -1) {
                // Holders are recycled, so the else branch must restore VISIBLE; without it, a
                // reused hidden row would stay hidden. The early return also skips grouping and
                // setData.
                holder.itemView.findViewById<View>(R.id.chat_incoming_message_itemview)?.visibility = View.GONE
                return
            } else {
                holder.itemView.findViewById<View>(R.id.chat_incoming_message_itemview)?.visibility = View.VISIBLE
            }

            // sameDay is false when there is no next item or either date is null, so !sameDay
            // shows the day header on the oldest loaded message.
            val sameDay = if (nextModel != null) {
                isSameDay(currentModel.date, nextModel.date)
            } else {
                false
            }

            var sameUser = false

            if (nextModel != null) {
                // sameUser needs the same user id and the same day. For example, user 5 yesterday
                // and then user 5 today gives false. A next message with no user always gives
                // false.
                sameUser = nextModel.user != null && nextModel.user!!.id == currentModel.user?.id
                sameUser = if (sameUser) sameDay else false
            }

            when (holder) {
                is ChatIncomingMessageViewHolder -> holder.setData(currentModel, !sameDay, isPersonalChat, sameUser)
                is ChatOutgoingMessageViewHolder -> holder.setData(currentModel, !sameDay)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // The payload is the position sent by setHighlightedPosition. Every row except that
        // position is activated, a negative value clears all rows, and an empty or non-Int payload
        // falls back to a full bind. For example, payload 3 activates rows 0, 1, 2, 4 and so on.
        val payload = payloads.firstOrNull() as? Int
        payload?.let {
            holder.itemView.isActivated = it >= 0 && it != position
        } ?: run {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    fun setHighlightedPosition(position: Int) {
        // Rebinds every row with the position as payload, so onBindViewHolder only toggles
        // isActivated.
        notifyItemRangeChanged(0, itemCount, position)
    }

    private fun isSameDay(messagePrevious: Date?, messageNext: Date?): Boolean {
        if (messagePrevious == null || messageNext == null) return false

        calendar1.timeInMillis = messagePrevious.time
        calendar2.timeInMillis = messageNext.time

        return DateTimeHelper.isSameDay(calendar1, calendar2)
    }

    override fun getDataItemViewType(position: Int): Int {
        val item = getDataItem(position)
        // A null item or a null user also gives 1, so it is treated as incoming.
        return if (chatRoom.type == ChatType.TRIBU) { // tribu messages always use view type 1
            1
        } else {
            if (item?.user?.id == profileId) 2 else 1 // 2 outgoing message
        }
    }

    /**
     * Delete the message by id
     */
    fun deleteMessage(messageId: Int) {
        // Copies the data, removes the first message with a matching id, and replaces items with
        // the count set to the new size and the offset unchanged. Nothing happens if items is null
        // or the id is not found.
        items?.let { current ->
            val list = arrayListOf<ChatMessage>()
            current.data?.let { data -> list.addAll(data) }

            val position = list.indexOfFirst { it?.id == messageId }
            if (position >= 0) {
                list.removeAt(position)
                setItems(DefaultPaginatedData(list.size, current.offset, list), false)
                notifyItemRemoved(position)
            }
        }
    }

    /**
     * Add the message in the current Recyclerview
     * And scrollToPosition 0 to ensure visibility on the recyclerview
     * @param message the message to add
     */
    fun addMessage(message: ChatMessage) {
        // valid is true only when items and its data exist and the list does not already hold an
        // equal message, so duplicates are ignored.
        val valid = items?.let { current ->
            current.data?.let {
                !it.contains(message)
            } ?: false
        } ?: false

        if (valid) {
            // The new message goes first and the old data follows, so it lands at index 0, which
            // matches notifyItemInserted(0).
            val list = arrayListOf<ChatMessage>()
            list.add(message)

            items.let { current ->

                if (current == null) {
                    setItems(DefaultPaginatedData(list.size, list.size + 1, list), false)

                } else {
                    current.data?.let { list.addAll(it) }
                    setItems(DefaultPaginatedData(list.size, current.offset, list), false)
                }
            }
            notifyItemInserted(0)
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * This listener is passed to every message holder as well as to the base adapter, so it
     * receives both paging events and message callbacks.
     */
    abstract class ChatsMessageEventsListener : DataEndlessAdapterEventsListener(),
        ChatMessageViewHolder.OnMessageListener
}
