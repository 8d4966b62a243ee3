/*
 * Supplies the six views of its layout to BaseChatViewHolder and keeps every default rule, so the
 * room's own image comes before the header's and the room's organization name fills that line.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvaro.general.R
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView

/**
 * Row of an organization, opportunity or group chat (chat_group_list_item).
 */
class ChatGroupItemViewHolder private constructor(view: View) : BaseChatViewHolder(view) {

    /**
     * Looked up once per holder; a layout missing one of these ids throws when the holder is
     * built.
     */
    override val image: AvatarImageView = view.findViewById(R.id.chat_group_list_item_image)
    override val title: ExtendedTextView = view.findViewById(R.id.chat_group_list_item_title)
    override val organization: ExtendedTextView = view.findViewById(R.id.chat_group_list_item_organization)
    override val lastMessage: ExtendedTextView = view.findViewById(R.id.chat_group_list_item_last_message)
    override val date: ExtendedTextView = view.findViewById(R.id.chat_group_list_item_date)
    override val unreadCount: ExtendedTextView = view.findViewById(R.id.chat_group_list_item_unread_count)

    companion object {
        // Inflated with the parent for layout params but not attached, since the RecyclerView adds
        // rows itself.
        fun newInstance(parent: ViewGroup): ChatGroupItemViewHolder {
            return ChatGroupItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.chat_group_list_item, parent, false)
            )
        }
    }
}
