package com.telvaro.tribu.ui.fragment.home.chats.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView
import java.util.Calendar

/**
 * One chat row of the chats list and of the search results. Subclasses hand over the row's views
 * (their ids carry the layout's prefix); binding is shared: image, title, organization line, last
 * message, its time and the unread counter. A tap reports the room to the listener.
 */
abstract class BaseChatViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    protected abstract val image: AvatarImageView
    protected abstract val title: ExtendedTextView
    protected abstract val organization: ExtendedTextView
    protected abstract val lastMessage: ExtendedTextView
    protected abstract val date: ExtendedTextView
    protected abstract val unreadCount: ExtendedTextView

    open fun setData(chatRoom: ChatRoom?, listener: ChatListAdapter.ChatListEventsListener) {
        if (chatRoom == null) return
        view.setOnClickListener { listener.onChatRoomSelected(chatRoom) }

        GlideApp.with(image)
            .load(getImage(chatRoom))
            .error(chatRoom.getChatErrorImage())
            .circleCrop()
            .into(image)

        title.text = getTitle(chatRoom)

        val organizationName = getOrganization(chatRoom)
        organization.text = organizationName
        organization.visibility = if (organizationName.isNullOrBlank()) View.GONE else View.VISIBLE

        val message = chatRoom.lastMessage
        lastMessage.text = message?.text?.takeIf { it.isNotBlank() }
            ?: message?.attachments?.firstOrNull()?.title ?: ""

        // The last message's time, or the room's creation time when nothing was written yet.
        val messageDate = message?.date
            ?: chatRoom.dateCreated?.let { DateTimeHelper.parse(it, "yyyy-MM-dd'T'HH:mm:ss") }
        date.text = messageDate?.let {
            DateTimeHelper.getChatTimeStamp(Calendar.getInstance().apply { time = it })
        } ?: ""

        unreadCount.text = chatRoom.unreadCounter.toString()
        unreadCount.visibility = if (chatRoom.unreadCounter > 0) View.VISIBLE else View.GONE
    }

    /**
     * Rooms built locally for an admin without a chat yet carry only the header, so the header's
     * image and name stand in for the room's.
     */
    protected open fun getImage(chatRoom: ChatRoom): String? = chatRoom.image ?: chatRoom.chatHeader?.image

    protected open fun getTitle(chatRoom: ChatRoom): String =
        chatRoom.name?.takeIf { it.isNotBlank() } ?: chatRoom.chatHeader?.let {
            listOfNotNull(it.firstName, it.lastName).joinToString(" ")
        } ?: ""

    protected open fun getOrganization(chatRoom: ChatRoom): String? = chatRoom.organization?.name
}
