/*
 * Binds a personal chat with an organization admin into the shared chat row: it inflates its own
 * layout, hands the six views to BaseChatViewHolder, whose setData does all binding, and overrides
 * only the picture and organization rules.
 */
package com.telvaro.tribu.ui.fragment.home.chats.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView

/**
 * Row of a personal chat with an organization admin (chat_admin_list_item). The admin's header
 * gives the picture, and the organizations the admin manages fill the organization line.
 */
class ChatAdminItemViewHolder private constructor(view: View) : BaseChatViewHolder(view) {

    /**
     * Each view is looked up once when the holder is built, so a layout missing any of these ids
     * throws at construction.
     */
    override val image: AvatarImageView = view.findViewById(R.id.chat_admin_list_item_image)
    override val title: ExtendedTextView = view.findViewById(R.id.chat_admin_list_item_title)
    override val organization: ExtendedTextView = view.findViewById(R.id.chat_admin_list_item_organization)
    override val lastMessage: ExtendedTextView = view.findViewById(R.id.chat_admin_list_item_last_message)
    override val date: ExtendedTextView = view.findViewById(R.id.chat_admin_list_item_date)
    override val unreadCount: ExtendedTextView = view.findViewById(R.id.chat_admin_list_item_unread_count)

    /**
     * Reverses the base order: the header's image wins, and the room's image is used only when
     * there is no header or it has no image.
     */
    override fun getImage(chatRoom: ChatRoom): String? = chatRoom.chatHeader?.image ?: chatRoom.image

    /**
     * With two entries in adminFor the line shows both joined by a comma and a space; a null or
     * empty list falls back to the room's organization name, and the base hides the line when that
     * is blank.
     */
    override fun getOrganization(chatRoom: ChatRoom): String? =
        chatRoom.chatHeader?.adminFor?.takeIf { it.isNotEmpty() }?.joinToString(", ")
            ?: super.getOrganization(chatRoom)

    companion object {
        // Inflated against the parent for its layout params but not attached, as the RecyclerView
        // attaches rows itself.
        fun newInstance(parent: ViewGroup): ChatAdminItemViewHolder {
            return ChatAdminItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.chat_admin_list_item, parent, false)
            )
        }
    }
}
