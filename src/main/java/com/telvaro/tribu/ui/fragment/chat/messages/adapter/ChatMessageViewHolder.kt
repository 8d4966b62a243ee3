/*
 * Base holder for chat message rows. Every row reports a long press to OnMessageListener with its
 * current adapter position. setProfile shows or hides an admin profile card and fills it in.
 * Subclasses reach the room and the listener through protected fields.
 */
package com.telvaro.tribu.ui.fragment.chat.messages.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.telvaro.general.R as GeneralR
import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView

open class ChatMessageViewHolder(
    protected val chatRoom: ChatRoom,
    view: View,
    protected val listener: OnMessageListener
) : RecyclerView.ViewHolder(view) {
    init {
        // The position is read at press time, so it follows moves since binding and can be
        // NO_POSITION. The listener's Boolean is returned as-is, and it tells the view whether the
        // long press was consumed.
        itemView.setOnLongClickListener {
            listener.onMessageLongClick(absoluteAdapterPosition)
        }
    }

    /**
     * Visibility and content are handled separately. With a null model the card can still be
     * shown, and it keeps whatever name, photo and click handler an earlier bind left.
     */
    fun setProfile(
            setVisibility: Boolean,
            model: AdminProfileModel?,
            clickListener: (AdminProfileModel) -> Unit
    ) {
        itemView.findViewById<View>(GeneralR.id.profile_container).setVisibility(
                if (setVisibility)
                    View.VISIBLE
                else
                    View.GONE
        )
        if (model != null) {
            itemView.findViewById<ExtendedButton>(R.id.admin_chat_profile_card_profile_btn).setOnClickListener {
                // Only the button opens the profile, and it passes the model captured at this
                // call.
                clickListener(model)
            }
            itemView.findViewById<ExtendedTextView>(R.id.admin_chat_profile_card_name).setText(
                    model.fullName
            )
            itemView.findViewById<AvatarImageView>(R.id.admin_chat_profile_card_photo)
                    .setUrl(model.image, true)
        }
    }

    interface OnMessageListener {
        /**
         * The Boolean returned here becomes the result of the row's long-click handler.
         */
        fun onMessageLongClick(position : Int): Boolean
        fun onAdminProfileClick(model: AdminProfileModel)
        fun onAddToCalendarClick(position: Int)
    }
}
