/*
 * Shows a post's first attachment as a single video in a news feed item, using the ExoPlayer the
 * holder is constructed with. bind only records the video URI and shows the preview image. The
 * player is attached when the feed calls onViewInForeground and released in
 * onViewGoesToBackground, so playback depends on that call order after binding. A first attachment
 * that is not a video hides the player view and clears the URI, which makes later foreground calls
 * do nothing.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.exoplayer2.ExoPlayer
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.NewsFeedAdapter
import com.telvaro.tribu.ui.view.video_player.NewsFeedPlayerView

/**
 * This view holder represents a view which can display a single video
 */
class NewsPostOneVideoViewHolder(
    view: View,
    listener: NewsPostViewHolder.INewsPostListener,
    private val player: ExoPlayer
) : NewsPostViewHolder(view, listener, R.layout.item_news_content_one_video), NewsFeedAdapter.IVideoView {

    /**
     * The whole item view is reported as the video content.
     */
    override fun getContentView(): View = itemView

    /**
     * Only stored here; it is set and read through the IVideoView accessors.
     */
    private var visibleMoreThanHalf = false
    override fun isVisibleMoreThanHalf() = visibleMoreThanHalf
    override fun setVisibleMoreThanHalf(visibleMoreThanHalf: Boolean) { this.visibleMoreThanHalf = visibleMoreThanHalf }

    private var videoUri: Uri? = null

    private val playerView = itemView.findViewById<NewsFeedPlayerView>(R.id.item_news_post_video)
    private val progressView = itemView.findViewById<ProgressBar>(R.id.cache_progress)
    private val errorView = itemView.findViewById<View>(R.id.error_view) as TextView

    override fun bind(post: Post) {
        super.bind(post)
        // Only the first attachment is considered.
        with (post.attachments.first()) {
            when {
                type == PostAttachment.AttachmentType.VIDEO -> {
                    // The view is made visible again because an earlier bind of this recycled
                    // holder may have hidden it in the else branch.
                    itemView.findViewById<NewsFeedPlayerView>(R.id.item_news_post_video).visibility =
                            View.VISIBLE
                    videoUri = Uri.parse(file)
                    playerView.setPreviewImage(preview)
                }
                else -> {
                    playerView.visibility = View.GONE
                    // Cleared so a URI left from an earlier post is not played after rebinding.
                    videoUri = null
                }
            }
        }
        errorView.visibility = View.GONE
    }

    override fun onViewInForeground() {
        super.onViewInForeground()

        // Does nothing when the bound attachment was not a video.
        videoUri?.let { playerView.setVideoUri(it, player) }
    }

    override fun onViewGoesToBackground() {
        super.onViewGoesToBackground()
        playerView.releasePlayer()
        // The cache progress bar is hidden whenever the player is released.
        progressView.visibility = View.GONE
    }
}
