/*
 * Binds a post whose first attachment is a link. The post text shows the link title in bold,
 * melon-colored type and passes the URL to openWebUrl when tapped.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder

import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.core.util.openWebUrl

class NewsLinkPostViewHolder(view: View, listener: NewsPostViewHolder.INewsPostListener) : NewsPostViewHolder(view, listener, R.layout.empty_layout) {

    override fun bind(post: Post) {
        super.bind(post)
        // Expects at least one attachment, since first throws on an empty list.
        val attachment = post.attachments.first()
        val context = itemView.context
        if (attachment.type == PostAttachment.AttachmentType.LINK) {
            postText.setOnClickListener { context.openWebUrl(attachment.url) }
            postText.text = attachment.title.toString()
        }

        // The styling is applied even when the attachment is not a link.
        postText.apply {
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, R.color.melon))
        }
    }
}
