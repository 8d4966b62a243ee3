/*
 * Shows a post from a blocked user by overriding the shared binding. It replaces the name with a
 * label plus the user id, clears the avatar, shows a fixed notice and hides the menu and
 * organization views.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder

import android.view.View
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.post.model.Post

class NewsBlockedPostViewHolder(view: View, listener: NewsPostViewHolder.INewsPostListener) : NewsPostViewHolder(view, listener, R.layout.item_news_blocked_post) {

    override fun bind(post: Post) {
        super.bind(post)
        name.text = itemView.resources.getString(R.string.blocked_user_name) + '#' + post.user?.id
        val url: String? = null
        avatar.setUrl(url, true)
        postText.text = itemView.resources.getString(R.string.post_user_blocked_text)
        postText.visibility = View.VISIBLE
        menuButton.visibility = View.GONE
        organization.visibility = View.GONE
    }
}
