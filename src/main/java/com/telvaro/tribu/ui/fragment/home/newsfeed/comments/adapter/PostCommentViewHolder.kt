/*
 * Binds one PostComment into a comment row: author name, text, date, avatar and admin badge, plus
 * either a delete button or an actions popup. The blocked-user list and the current profile id are
 * read from ApplicationPreferences on every bind, so a rebind reflects their current values. The
 * current profile's own comments get a delete button that reports to the adapter's events
 * listener. Comments by other users who are neither admins nor blocked get a popup with block and
 * report actions. Blocked authors are masked last, overwriting the name, avatar and text written
 * earlier.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.comments.adapter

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
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.api.post.model.PostComment
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.UserBlockHelper

class PostCommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * attachToRoot is false because the RecyclerView attaches the row itself.
         */
        fun newInstance(parent: ViewGroup): PostCommentViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.post_comment_item, parent, false)
            return PostCommentViewHolder(view)
        }
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted AppCompat APIs, so this lint warning is
     * suppressed.
     */
    @SuppressLint("RestrictedApi")
    fun setData(comment: PostComment?, eventsListener: PostCommentsAdapter.PostCommentsEventsListener) {
        // A null comment returns before anything is written, so the row keeps whatever an earlier
        // bind put there.
        if (comment == null)
            return

        // The blocked check is done once so the menu branch and the masking step below agree.
        val isUserBlocked = ApplicationPreferences.blockedUsers.contains(comment.user.id)

        itemView.findViewById<ExtendedTextView>(id.post_comment_user_name).text = comment.user.getName()
        itemView.findViewById<ExtendedTextView>(id.post_comment_text).text = comment.text
        // The date is written when dateCreated is present and cleared otherwise.
        itemView.findViewById<ExtendedTextView>(id.post_comment_date).text = comment.dateCreated?.let {
            DateTimeHelper.getTimeStamp(itemView.context, it)
        } ?: ""
        // INVISIBLE rather than GONE keeps the button's space in the layout for other users'
        // comments.
        if (isUserOwnPost(comment)) {
            itemView.findViewById<AppCompatImageView>(id.post_comment_delete).visibility = View.VISIBLE
            itemView.findViewById<AppCompatImageView>(id.post_comment_delete).setOnClickListener { eventsListener.onDeleteCommentClick(comment) }
        }
        else {
            itemView.findViewById<AppCompatImageView>(id.post_comment_delete).visibility = View.INVISIBLE
        }
        itemView.findViewById<AvatarImageView>(id.post_comment_user_avatar).setUrl(comment.user.image, true)
        // Non-admins get GONE, so the badge takes no space.
        itemView.findViewById<AppCompatImageView>(id.post_comment_user_admin).visibility = if (comment.user.isAdmin) View.VISIBLE else View.GONE

        // Clears any long-click listener left on a recycled row.
        itemView.setOnLongClickListener(null)

        // Only one of the two controls is offered: your own comment gets the delete button, while
        // admins and blocked users get neither the menu nor a visible action icon.
        if (!isUserBlocked && !comment.user.isAdmin && !isUserOwnPost(comment)){

            itemView.findViewById<AppCompatImageView>(id.post_comment_action).visibility = View.VISIBLE

            // The menu is inflated once per bind; the callback is attached on each click and
            // captures this bind's comment.
            val menuBuilder = MenuBuilder(itemView.findViewById<AppCompatImageView>(id.post_comment_action).context)
            val inflater = MenuInflater(itemView.findViewById<AppCompatImageView>(id.post_comment_action).context)
            inflater.inflate(R.menu.user_actions_menu, menuBuilder)
            itemView.findViewById<AppCompatImageView>(id.post_comment_action).setOnClickListener { view ->
                val wrapper = ContextThemeWrapper(itemView.findViewById<AppCompatImageView>(id.post_comment_action).context, R.style.PopupMenuStyle)
                menuBuilder.setCallback(object : MenuBuilder.Callback {
                    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {

                        when (item.itemId) {
                            R.id.news_feed_post_action_block_user -> {
                                // After the block dialog's callback fires, the owning adapter is
                                // cleared and reloaded, so every row is rebound with the updated
                                // blocked list; the cast assumes this holder is bound by
                                // PostCommentsAdapter.
                                UserBlockHelper(itemView.context).showBlockUserDialog(comment.user.id) {
                                    (bindingAdapter as PostCommentsAdapter).reset()
                                }
                            }
                            R.id.news_feed_post_action_report_user -> {
                                UserBlockHelper(itemView.context).showReportUserDialog(comment.user.id)
                            }
                            else -> return false

                        }
                        return true
                    }

                    override fun onMenuModeChange(menu: MenuBuilder) {
                    }
                })

                val menuHelper = MenuPopupHelper(wrapper, menuBuilder, view)

                menuHelper.setGravity(Gravity.END)
                menuHelper.setForceShowIcon(true)
                menuHelper.show()

                // The popup's list is styled after show(): a rounded background, no dividers, and
                // clipping to the background's outline so the corners stay rounded.
                val popupList = menuHelper.listView
                popupList.background = ContextCompat.getDrawable(itemView.findViewById<AppCompatImageView>(id.post_comment_action).context, R.drawable.white_round_4dp_bg)
                popupList.divider=null
                popupList.clipToOutline=true
            }
        }else{
            itemView.findViewById<AppCompatImageView>(id.post_comment_action).visibility = View.INVISIBLE
        }

        // For a blocked author with id 42 the name becomes the blocked_user_name string followed
        // by "#42", the avatar is cleared and the text is replaced.
        if (isUserBlocked) {
            val nameText = itemView.resources.getString(R.string.blocked_user_name) + "#${comment.user.id}"
            itemView.findViewById<ExtendedTextView>(id.post_comment_user_name).text = nameText
            itemView.findViewById<AvatarImageView>(id.post_comment_user_avatar).setUrl(null, true)
            itemView.findViewById<ExtendedTextView>(id.post_comment_text).text = itemView.resources.getString(R.string.comment_user_blocked_text)
        }
    }

    /**
     * A comment is "own" when its author id equals the current profile id.
     */
    private fun isUserOwnPost(comment: PostComment) = ApplicationPreferences.currentProfileId == comment.user.id
}
