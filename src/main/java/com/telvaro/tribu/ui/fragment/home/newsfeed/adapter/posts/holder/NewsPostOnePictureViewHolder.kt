/*
 * Shows a post's first attachment as a single rounded, center-cropped image, or hides the image
 * view when that attachment is not an image. bind loads the attachment's preview URL through Glide
 * with a spinning placeholder. clear asks Glide to clear the view, which cancels any load still
 * targeting it.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.convertDpToPixel

/**
 * This view holder represents a view which can display only a single image
 */
class NewsPostOnePictureViewHolder(
        view: View,
        listener: NewsPostViewHolder.INewsPostListener
) : NewsPostViewHolder(view, listener, R.layout.item_news_content_one_picture) {

    /**
     * Looked up lazily, on the first bind or clear.
     */
    private val mImage: ImageView by lazy { itemView.findViewById<AppCompatImageView>(R.id.item_news_post_picture) }

    override fun bind(post: Post) {
        super.bind(post)
        val context = mImage.context
        // Only an IMAGE first attachment is shown. A null or empty list, or a first attachment of
        // another type such as a video, hides the view. Later attachments are never shown here.
        if (!post.attachments.isNullOrEmpty() && post.attachments.first().type == PostAttachment.AttachmentType.IMAGE) {

            mImage.visibility = View.VISIBLE

            // Loads the preview URL rewritten by ImageUrlProcessor with type 7, not the file URL.
            val requestBuilder =
                GlideApp.with(context).load(ImageUrlProcessor.addTypeToUrl(post.attachments.first().preview, 7))
            val circularProgressDrawable = CircularProgressDrawable(context)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 64f
            circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(context, R.color.progress_background), ContextCompat.getColor(context, R.color.melon))
            circularProgressDrawable.start()
            // The placeholder spins until the image arrives. The result is center-cropped and then
            // given 4dp rounded corners converted to pixels.
            requestBuilder.placeholder(circularProgressDrawable)
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(convertDpToPixel(4f))))
                .into(mImage)
        } else {
            mImage.visibility = View.GONE
        }
    }

    override fun clear() {
        super.clear()
        // Any exception thrown while clearing through Glide is swallowed, so clear itself does not
        // throw from this step.
        try{ GlideApp.with(mImage.context)?.clear(mImage) }catch (e: Exception){}
    }
}
