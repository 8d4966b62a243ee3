/*
 * Binds one outgoing chat message to a recycled row view and lays it out. Each bind parses the
 * message timestamp, shows either the message text or an attachment list, and shows or hides a
 * date header. It then rebuilds the ConstraintLayout rules for the message body: the time sits
 * beside text that fits on one line and below text that wraps. getBodySize and getDateSize give
 * the widths used to decide whether the text wraps. newInstance inflates the row layout and passes
 * it to the constructor.
 */
package com.telvaro.tribu.ui.fragment.chat.messages.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.chatHeaderInDeviceFormat
import com.telvaro.tribu.core.util.chatTimeInDeviceFormat
import com.telvaro.tribu.core.util.getScreenSize
import com.telvaro.tribu.core.util.openWebUrl
import com.telvaro.tribu.core.util.calcLineCount
import com.telvaro.tribu.core.util.getTextWidth
import com.telvaro.tribu.core.util.spanAllLinks

import kotlinx.android.synthetic.main.item_chat_outgoing_message.view.*

class ChatOutgoingMessageViewHolder(
    chatRoom: ChatRoom,
    view: View,
    listener: ChatMessageViewHolder.OnMessageListener,
    private val chatFileActionListener: ChatFileActionListener,
    private val lifecycleOwner: LifecycleOwner
) : ChatMessageViewHolder(
    chatRoom, view, listener
) {
    // Called on every bind, so each branch sets visibility both ways. That way a recycled holder
    // never keeps state from the previous message. showDateHeader comes from the caller.
    fun setData(chatMessage: ChatMessage, showDateHeader: Boolean) {
        // A null dateCreated makes dateTime and deviceDateTime null, so the time label is cleared
        // rather than left with an old value.
        val dateTime = chatMessage.dateCreated?.let { DateTimeHelper.parse(it, "yyyy-MM-dd'T'HH:mm:ss") }

        val deviceDateTime = dateTime?.let {
            it.chatTimeInDeviceFormat(
                itemView.context
            )
        }

        itemView.chat_outgoing_message_date.text = deviceDateTime
        itemView.chat_outgoing_message_date.visibility = View.VISIBLE

        // Detach the previous adapter and layout manager first. Otherwise a recycled row could
        // keep showing another message's files before, or instead of, the new ones.
        itemView.chat_outgoing_message_files_list.adapter = null
        itemView.chat_outgoing_message_files_list.layoutManager = null

        val hasFiles = chatMessage.attachments.isNotEmpty()
        if (hasFiles) {
            itemView.chat_outgoing_message_text.visibility = View.GONE
            itemView.chat_outgoing_message_files_list.visibility = View.VISIBLE

            itemView.chat_outgoing_message_files_list.layoutManager =
                LinearLayoutManager(itemView.context).apply {
                    // Sets the prefetch hint for this nested list to the attachment count, so a
                    // message with 3 files asks for 3 rows to be prefetched.
                    initialPrefetchItemCount = chatMessage.attachments.size
                }
            // The formatted time is passed to the adapter, because the time for file messages is
            // given to the file list too.
            itemView.chat_outgoing_message_files_list.adapter =
                ChatFilesAdapter(chatMessage, chatFileActionListener, deviceDateTime, lifecycleOwner)
        } else {
            itemView.chat_outgoing_message_text.visibility = View.VISIBLE
            itemView.chat_outgoing_message_files_list.visibility = View.GONE
        }

        if (showDateHeader) {
            itemView.chat_outgoing_message_date_header.visibility = View.VISIBLE
            itemView.chat_outgoing_message_date_header.text =
                DateTimeHelper.parse(chatMessage.dateCreated, "yyyy-MM-dd'T'HH:mm:ss")
                    ?.let {
                        it.chatHeaderInDeviceFormat(
                            itemView.context
                        )
                    }
        } else {
            itemView.chat_outgoing_message_date_header.visibility = View.GONE
        }

        // Text is assigned even for file messages, where it stays hidden, because the line count
        // below is measured from this view.
        itemView.chat_outgoing_message_text.text = chatMessage.text
        itemView.chat_outgoing_message_text.spanAllLinks(
            ContextCompat.getColor(
                itemView.chat_outgoing_message_text.context,
                R.color.colorPrimary2
            )
        ) { itemView.context.openWebUrl(it) }

        // Wrapping is judged against the body width minus the time label's width. For example, a
        // 1080 px screen with 96 px of padding and a 120 px label leaves 864 px. isBreakLine is
        // true when the text reports more than one line at that width.
        val isBreakLine = itemView.chat_outgoing_message_text.calcLineCount(
            getBodySize() - getDateSize()
        ) > 1

        // The first pass stacks the views vertically: text, then files, then time. It is applied
        // right away because file messages stop here with this layout.
        val constraintSet = ConstraintSet()

        constraintSet.clone(itemView.chat_outgoing_message_body_container)
        constraintSet.connect(
            R.id.chat_outgoing_message_text, BOTTOM,
            R.id.chat_outgoing_message_files_list, TOP
        )
        constraintSet.connect(
            R.id.chat_outgoing_message_files_list, BOTTOM,
            R.id.chat_outgoing_message_date, TOP
        )
        constraintSet.applyTo(itemView.chat_outgoing_message_body_container)

        // Messages with attachments keep the stacked layout and skip the text-specific second
        // pass.
        if (hasFiles) return
        // Wrapped text spans the full width of its parent. The time drops below it with a top
        // margin. The time's bottom constraint is cleared so it is no longer tied to the text's
        // bottom.
        if (isBreakLine) {
            constraintSet.let {
                val dateMarginTop =
                    itemView.resources.getDimensionPixelSize(R.dimen.chat_message_date_margin_top)
                it.connect(
                    R.id.chat_outgoing_message_text, BOTTOM,
                    R.id.chat_outgoing_message_date, TOP
                )

                it.connect(
                    R.id.chat_outgoing_message_text, END,
                    ConstraintSet.PARENT_ID, END
                )

                it.connect(
                    R.id.chat_outgoing_message_date, TOP,
                    R.id.chat_outgoing_message_text, BOTTOM,
                    dateMarginTop
                )

                it.clear(R.id.chat_outgoing_message_date, BOTTOM)
            }
        } else {
            // Single-line text ends where the time starts. The time is pinned to the text's top
            // and bottom, so both share one row.
            constraintSet.let {
                it.connect(
                    R.id.chat_outgoing_message_text, BOTTOM,
                    ConstraintSet.PARENT_ID, BOTTOM
                )

                it.connect(
                    R.id.chat_outgoing_message_text, END,
                    R.id.chat_outgoing_message_date, START
                )

                it.connect(
                    R.id.chat_outgoing_message_date, TOP,
                    R.id.chat_outgoing_message_text, TOP,
                    0
                )

                it.connect(
                    R.id.chat_outgoing_message_date, BOTTOM,
                    R.id.chat_outgoing_message_text, BOTTOM
                )
            }
        }
        // The same ConstraintSet instance still holds the first-pass rules, so this second apply
        // layers the branch's changes on top of them.
        constraintSet.applyTo(itemView.chat_outgoing_message_body_container)
    }

    // Screen width minus the horizontal padding of the row, the padding of the body and the body's
    // margins. The cast requires the body's layout params to be MarginLayoutParams.
    private fun getBodySize(): Int {
        val content = itemView.chat_outgoing_message_body
        val layoutParams = content.layoutParams as ViewGroup.MarginLayoutParams
        val padding =
            itemView.paddingLeft +
                    itemView.paddingRight +
                    content.paddingStart +
                    content.paddingEnd +
                    layoutParams.marginStart +
                    layoutParams.marginEnd
        return itemView.context.getScreenSize().x - padding
    }

    // Rendered width of the time text plus its padding. It is measured after setData has assigned
    // the text.
    private fun getDateSize(): Int {
        return itemView.chat_outgoing_message_date.let {
            it.getTextWidth() + it.paddingStart + it.paddingEnd
        }
    }

    companion object {
        /**
         * Inflates with attachToRoot false, so the parent only supplies the layout params. The
         * RecyclerView adds the view itself.
         */
        fun newInstance(
            chatRoom: ChatRoom,
            parent: ViewGroup,
            listener: ChatMessageViewHolder.OnMessageListener,
            chatFileActionListener: ChatFileActionListener,
            lifecycleOwner: LifecycleOwner
        ): ChatOutgoingMessageViewHolder {
            return ChatOutgoingMessageViewHolder(
                chatRoom,
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_outgoing_message, parent, false),
                listener,
                chatFileActionListener,
                lifecycleOwner
            )
        }
    }
}
