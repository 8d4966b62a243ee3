/*
 * Fills one recycled row with an incoming chat message, so setData first resets the views it
 * toggles and only then applies the state for the new message. Binding runs in order: timestamps,
 * attachments, sender, date header, link spans and date placement. Then come the overrides, where
 * later steps win: a TRIBU-type room, a hidden sender, a blocked sender, and finally the per-user
 * action menu. Whether the date sits beside the text or below it depends on getBodySize and
 * getDateSize, which estimate the free width from screen size and paddings. newInstance inflates
 * the row layout and builds the holder.
 */
package com.telvaro.tribu.ui.fragment.chat.messages.adapter

import android.annotation.SuppressLint
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.chat.model.ChatType
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.chatHeaderInDeviceFormat
import com.telvaro.tribu.core.util.chatTimeInDeviceFormat
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.getScreenSize
import com.telvaro.tribu.core.util.openWebUrl
import com.telvaro.tribu.core.util.calcLineCount
import com.telvaro.tribu.core.util.getTextWidth
import com.telvaro.tribu.core.util.spanAllLinks
import com.telvaro.tribu.core.util.spanCalendarLink
import com.telvaro.tribu.ui.view.UserBlockHelper
import com.telvaro.tribu.ui.view.setMargins

import java.util.Date

import kotlinx.android.synthetic.main.item_chat_incoming_message.view.*

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Row holder for messages from other users; chatFileActionListener and lifecycleOwner are kept
 * only to be handed to ChatFilesAdapter when a message has attachments.
 */
open class ChatIncomingMessageViewHolder(chatRoom: ChatRoom,
                                         view: View,
                                         listener: ChatMessageViewHolder.OnMessageListener,
                                         private val chatFileActionListener: ChatFileActionListener,
                                         private val lifecycleOwner: LifecycleOwner) : ChatMessageViewHolder(chatRoom, view, listener), KoinComponent {

    private val iOrganizationInteractor: IOrganizationInteractor by inject()

    /**
     * Restricted-API lint is suppressed because the action menu uses MenuBuilder and
     * MenuPopupHelper directly; setData must fully rebind every view it touches, since the holder
     * is reused for other messages.
     */
    @SuppressLint("RestrictedApi")
    fun setData(chatMessage: ChatMessage, showDateHeader: Boolean, isGrouped: Boolean, hideSender: Boolean) {
        // Sender views are made visible again here because a previous bind may have hidden them
        // through hideSender, the admin flag or a blocked user.
        itemView.chat_incoming_message_avatar.visibility = View.VISIBLE
        itemView.chat_incoming_message_user_name.visibility = View.VISIBLE
        itemView.chat_incoming_message_user_admin.visibility = View.VISIBLE
        // When dateCreated is null no parsing happens, formattedDate stays null and both date
        // labels show empty text.
        var date: Date? = null
        val dateString = chatMessage.dateCreated
        if (dateString != null) {
            date = DateTimeHelper.parse(dateString, "yyyy-MM-dd'T'HH:mm:ss")
        }

        val formattedDate: String? = date?.let {
            it.chatTimeInDeviceFormat(itemView.context)
        }

        itemView.chat_incoming_message_date_multiline.text = formattedDate
        itemView.chat_incoming_message_date_singleline.text = formattedDate

        // Reset the files list
        itemView.chat_incoming_message_files_list.adapter = null
        // Clearing both the adapter and the layout manager stops a previous message's files from
        // showing in a row that has no attachments.
        itemView.chat_incoming_message_files_list.layoutManager = null

        if (chatMessage.text.isNullOrEmpty()) {
            itemView.chat_incoming_message_text.visibility = View.GONE
        } else {
            itemView.chat_incoming_message_text.visibility = View.VISIBLE
        }

        // Both date labels start visible, and the steps below hide whichever one does not fit this
        // message.
        itemView.chat_incoming_message_date_multiline.visibility = View.VISIBLE
        itemView.chat_incoming_message_date_singleline.visibility = View.VISIBLE

        // The formatted time is passed into ChatFilesAdapter, so the file rows receive the
        // timestamp as well.
        if (chatMessage.attachments.isNotEmpty()) {
            // We need to adjust the date position for "Photo/Files/Video".
            itemView.chat_incoming_message_date_multiline.visibility = View.GONE
            itemView.chat_incoming_message_date_singleline.visibility = View.GONE

            itemView.chat_incoming_message_files_list.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(itemView.context)
            // The prefetch count matches the attachment count, so three attachments mean three
            // file rows are prepared when the nested list comes into view.
            layoutManager.initialPrefetchItemCount = chatMessage.attachments.size
            itemView.chat_incoming_message_files_list.layoutManager = layoutManager
            itemView.chat_incoming_message_files_list.adapter = ChatFilesAdapter(chatMessage, chatFileActionListener, formattedDate, lifecycleOwner)
        } else {
            itemView.chat_incoming_message_files_list.visibility = View.GONE
        }

        itemView.chat_incoming_message_user_name.visibility = View.VISIBLE
        itemView.chat_incoming_message_user_name.text = (chatMessage.user?.lastName + ' ' + chatMessage.user?.firstName)
        itemView.chat_incoming_message_user_admin.visibility = if (chatMessage.isAdmin) View.VISIBLE else View.GONE

        // The header date is parsed again from dateCreated; if it does not parse, the header text
        // becomes null.
        if (showDateHeader) {
            itemView.chat_incoming_message_date_header.visibility = View.VISIBLE
            val headerDate = DateTimeHelper.parse(chatMessage.dateCreated, "yyyy-MM-dd'T'HH:mm:ss")
            itemView.chat_incoming_message_date_header.text = headerDate?.run {
                chatHeaderInDeviceFormat(itemView.context)
            }
        } else {
            itemView.chat_incoming_message_date_header.visibility = View.GONE
        }

        itemView.chat_incoming_message_avatar.setUrl(chatMessage.user?.image, true)
        itemView.chat_incoming_message_text.run {
            text = chatMessage.text
            // Links in the text are tinted with colorPrimary2, and tapping one opens its URL
            // through openWebUrl.
            spanAllLinks(ContextCompat.getColor(context, com.telvaro.general.R.color.colorPrimary2)) {
                itemView.context.openWebUrl(it)
            }

            // Available width is the body width minus the date label width; for example, a body of
            // 864 px and a date of 116 px leave 748 px for measuring the line count.
            val panelWidth = (getBodySize() - getDateSize())
            val lines = itemView.chat_incoming_message_text.calcLineCount(panelWidth)

            // If the text wraps at that width, the date goes on its own line below; otherwise it
            // stays inline beside a single line of text.
            if (lines > 1) {
                itemView.chat_incoming_message_date_singleline.visibility = View.GONE
            } else {
                itemView.chat_incoming_message_date_multiline.visibility = View.GONE
            }

            // Hide single and show multi date for attachments
            if (chatMessage.attachments.isNotEmpty()) {
                itemView.chat_incoming_message_date_singleline.visibility = View.GONE
                itemView.chat_incoming_message_date_multiline.visibility = View.VISIBLE
            }

        }

        // In a TRIBU room, the room image and the fixed name "Tribu" replace the sender, and the
        // admin badge is hidden whatever isAdmin says.
        if (chatRoom.type == ChatType.TRIBU) {
            itemView.chat_incoming_message_avatar.setUrl(chatRoom.image, false)
            itemView.chat_incoming_message_user_name.text = "Tribu"
            itemView.chat_incoming_message_user_admin.visibility = View.GONE
        }

        // A calendar link span is added only when linkText is present, and tapping it passes the
        // message's opportunityId to the listener.
        if (!chatMessage.linkText.isNullOrEmpty()) {
            itemView.chat_incoming_message_text.spanCalendarLink(chatMessage.linkText!!, chatMessage.opportunityId) { opportunityId ->
                listener.onAddToCalendarClick(opportunityId!!)
            }
        }

        // The avatar is made INVISIBLE rather than GONE so it keeps its width and the grouped
        // bubbles stay aligned; the name and badge are removed.
        if (hideSender) {
            itemView.chat_incoming_message_avatar.visibility = View.INVISIBLE
            itemView.chat_incoming_message_user_name.visibility = View.GONE
            itemView.chat_incoming_message_user_admin.visibility = View.GONE
        }

        // A message with no user is never treated as blocked; otherwise its user id is looked up
        // in the stored blocked-user list.
        var isBlocked = false
        chatMessage.user?.let {
            isBlocked = ApplicationPreferences.blockedUsers.contains(it.id)
        }

        // Any long-click listener left from an earlier bind is removed.
        itemView.setOnLongClickListener(null)


        // A blocked sender's content is masked: the avatar is cleared, the name becomes the
        // blocked label plus "#" and the id, a placeholder replaces the text, and files and the
        // action button are hidden.
        if (isBlocked) {
            itemView.chat_incoming_message_avatar.setUrl(null, true)
            itemView.chat_incoming_message_user_name.text = itemView.resources.getString(com.telvaro.general.R.string.blocked_user_name) + '#' + chatMessage.user?.id

            itemView.chat_incoming_message_text.text = itemView.resources.getString(com.telvaro.general.R.string.message_user_blocked_text)
            itemView.chat_incoming_message_text.visibility = View.VISIBLE

            itemView.chat_incoming_message_files_list.visibility = View.GONE
            itemView.chat_incoming_message_date_singleline.visibility = View.GONE
            itemView.chat_incoming_message_date_multiline.visibility = View.VISIBLE

            itemView.chat_incoming_message_action.visibility = View.INVISIBLE

        } else if ((chatMessage.isAdmin || hideSender || chatRoom.type == ChatType.TRIBU)) {
            // Admins, rows with a hidden sender and TRIBU rooms get no action button, and
            // INVISIBLE keeps the layout width unchanged.
            itemView.chat_incoming_message_action.visibility = View.INVISIBLE
        } else {
            itemView.chat_incoming_message_action.visibility = View.VISIBLE

            // The menu is inflated once per bind, while the popup and its callback are created
            // again on each tap, so they always refer to this bind's chatMessage.
            MenuBuilder(itemView.chat_incoming_message_action.context).also { builder ->
                MenuInflater(itemView.chat_incoming_message_action.context).inflate(com.telvaro.general.R.menu.user_actions_menu, builder)

                itemView.chat_incoming_message_action.setOnClickListener {
                    // The wrapper applies PopupMenuStyle to the popup without changing the row's
                    // own theme.
                    val wrapper = ContextThemeWrapper(itemView.chat_incoming_message_action.context, com.telvaro.general.R.style.PopupMenuStyle)

                    builder.setCallback(object : MenuBuilder.Callback {
                        override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                            return when (item.itemId) {
                                // After a block is confirmed, the owning adapter is cast to
                                // ChatMessagesAdapter and force-reloaded, so the rows rebind and
                                // show the blocked state.
                                com.telvaro.general.R.id.news_feed_post_action_block_user -> {
                                    chatMessage.user?.let { user ->
                                            UserBlockHelper(itemView.context).showBlockUserDialog(user.id) {
                                                (bindingAdapter as ChatMessagesAdapter).forceLoad(true)
                                            }
                                    }

                                    true
                                }

                                // Report only opens the dialog and does not reload the list.
                                com.telvaro.general.R.id.news_feed_post_action_report_user -> {
                                    chatMessage.user?.let { user ->
                                        UserBlockHelper(itemView.context).showReportUserDialog(user.id)
                                    }

                                    true
                                }

                                else -> false
                            }
                        }

                        override fun onMenuModeChange(menu: MenuBuilder) {
                        }
                    })

                    // The popup is anchored to the action button and opens toward its start side,
                    // with item icons shown.
                    val menuHelper = MenuPopupHelper(wrapper, builder, itemView.chat_incoming_message_action)

                    menuHelper.gravity = Gravity.START
                    menuHelper.setForceShowIcon(true)
                    menuHelper.show()

                    // The list view is styled only after show(), once the popup has built it: it
                    // gets a rounded white background clipped to its outline, no dividers, and 8
                    // dp side margins.
                    menuHelper.listView.run {
                        background = ContextCompat.getDrawable(itemView.chat_incoming_message_action.context, com.telvaro.general.R.drawable.white_round_4dp_bg)
                        divider = null
                        clipToOutline = true
                        val margin = convertDpToPixel(8f)
                        setMargins(margin, 0, margin, 0)
                    }
                }
            }


        }
    }

    /**
     * Width taken by the multiline date label: the measured text width plus start and end padding,
     * for example 100 + 8 + 8 = 116 px.
     */
    private fun getDateSize(): Int {
        val textView = itemView.chat_incoming_message_date_multiline
        val textWidth = textView.getTextWidth()

        return (textWidth + textView.paddingStart + textView.paddingEnd)

    }

    /**
     * Estimates the bubble's text width from the full screen width, not the parent's width. For
     * example, 1080 px minus 216 px of row padding, avatar size, body padding and margins leaves
     * 864 px.
     */
    private fun getBodySize(): Int {
        val messageBody = itemView.chat_incoming_message_body
        val layoutParams = messageBody.layoutParams as ViewGroup.MarginLayoutParams

        val panelWidth = itemView.paddingLeft + itemView.paddingRight +
                itemView.resources.getDimensionPixelSize(com.telvaro.general.R.dimen.chat_avatar_size) +
                messageBody.paddingStart + messageBody.paddingEnd +
                layoutParams.marginStart + layoutParams.marginEnd

        return itemView.context.getScreenSize().x - panelWidth
    }

    /**
     * The row is inflated with attachToRoot false, because RecyclerView attaches the view itself.
     */
    companion object {
        fun newInstance(chatRoom: ChatRoom, parent: ViewGroup, listener: ChatMessageViewHolder.OnMessageListener, chatFileActionListener: ChatFileActionListener, lifecycleOwner: LifecycleOwner) =
                ChatIncomingMessageViewHolder(chatRoom, LayoutInflater.from(parent.context).inflate(com.telvaro.general.R.layout.item_chat_incoming_message, parent, false), listener, chatFileActionListener, lifecycleOwner)
    }
}
