/*
 * Renders a post's attachments as a horizontal, page-snapping gallery inside a news feed item. The
 * outer holder wires a horizontal RecyclerView to a PagerSnapHelper and the indicator. On each
 * bind it hands the post's attachments to the private GalleryAdapter. The adapter creates an image
 * or a video holder for each attachment, and every video holder receives the same ExoPlayer the
 * outer holder was built with. When the feed reports the item entering or leaving the foreground,
 * the outer holder forwards this to its scroll listener, which resumes or stops playback in the
 * list.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.exoplayer2.ExoPlayer
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.RecyclerUtils
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.NewsFeedAdapter
import com.telvaro.tribu.ui.view.RecyclerViewVideoScrollListener
import com.telvaro.tribu.ui.view.video_player.NewsFeedPlayerView

/**
 * This view holder represents a view which displays the post attachments in a horizontal gallery
 *
 */
class NewsPostGalleryViewHolder(
    view: View,
    listener: NewsPostViewHolder.INewsPostListener,
    player: ExoPlayer
) : NewsPostViewHolder(view, listener, R.layout.item_news_content_gallery), NewsFeedAdapter.IVideoView {
    
    /**
     * Horizontal list of attachments; getContentView also reports it as this item's content.
     */
    private val list = itemView.findViewById<RecyclerView>(R.id.item_news_post_gallery_list)

    override fun getContentView(): View = list

    /**
     * Only stored here; it is set and read through the IVideoView accessors below.
     */
    private var visibleMoreThanHalf = false
    override fun isVisibleMoreThanHalf() = visibleMoreThanHalf
    override fun setVisibleMoreThanHalf(visibleMoreThanHalf: Boolean) { this.visibleMoreThanHalf = visibleMoreThanHalf }

    /**
     * Reports the shared player as playing while it plays and also while it is still loading.
     */
    private val scrollListener = object : RecyclerViewVideoScrollListener() {
        override fun isPlaying(): Boolean = player.isPlaying || player.isLoading
    }
    /**
     * Starts with no list, so getItemCount is 0 until bind supplies attachments.
     */
    private val adapter: GalleryAdapter = GalleryAdapter(null, player)

    init {
        list.layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter

        // The indicator receives both the list and this snap helper. Its data observer is
        // registered on the adapter, so changes to the attachments reach it.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(list)
        galleryIndicator.attachToRecyclerView(list, snapHelper)
        adapter.registerAdapterDataObserver(galleryIndicator.adapterDataObserver)

        // This same listener instance is later asked to resume or stop playback for this list.
        list.addOnScrollListener(scrollListener)
    }

    /**
     * A null attachment list leaves the previous attachments in place (see setMList). The
     * indicator is made visible on every bind.
     */
    override fun bind(post: Post) {
        super.bind(post)
        adapter.setMList(post.attachments)
        galleryIndicator.visibility = View.VISIBLE
    }

    /**
     * Runs the IVideoView default implementation first, then asks the scroll listener to resume
     * playback within the gallery list.
     */
    override fun onViewInForeground() {
        super<NewsFeedAdapter.IVideoView>.onViewInForeground()
        scrollListener.resumePlayback(list)
    }

    /**
     * Mirrors onViewInForeground: the interface default runs first, then the scroll listener stops
     * playback.
     */
    override fun onViewGoesToBackground() {
        super<NewsFeedAdapter.IVideoView>.onViewGoesToBackground()
        scrollListener.stopPlayback()
    }

    /**
     * This adapter displays all post attachments
     *
     * All video holders of the gallery share the player of NewsPostGalleryViewHolder
     */
    private class GalleryAdapter(
        private var mList: List<PostAttachment>?,
        private val player: ExoPlayer
    ) : RecyclerView.Adapter<ViewHolder>() {

        /**
         * A null list is ignored, so the current attachments stay. Otherwise the old size is read
         * before the swap so the helper gets both counts. For example, going from 3 attachments to
         * 5 passes 3 and 5, and replacing no list passes 0 and 5.
         */
        fun setMList(mList: List<PostAttachment>?) {
            if (mList != null) {
                val previousSize = this.mList?.size ?: 0
                this.mList = mList
                RecyclerUtils.notifyDataSetChanged(this, previousSize, mList.size, 0)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
            // view type 1 is a video, 0 an image
            val resLayout =
                if (i == 1) R.layout.item_news_content_one_video
                else R.layout.item_news_post_gallery_item
            val view = LayoutInflater.from(parent.context).inflate(resLayout, parent, false)
            // Both holder types are obtained through an of() factory, which returns the holder
            // already stored in the view's tag if there is one. Video holders get the gallery's
            // shared player.
            return if (i == 1) VideoViewHolder.of(view, player)
            else ImageViewHolder.of(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            // A position is bound only when mList is set, because getItemCount is 0 while it is
            // null.
            holder.bind(mList!![i])
        }

        override fun getItemViewType(i: Int): Int {
            // Any type other than VIDEO gets view type 0 and is shown as an image.
            return if (mList!![i].type == PostAttachment.AttachmentType.VIDEO) 1
            else 0
        }

        override fun getItemCount(): Int {
            return if (mList == null) 0 else mList!!.size
        }
    }

    /**
     * Base for the gallery's item holders. Its init stores the holder in the item view's tag,
     * which is what both of() factories check before constructing a new one.
     */
    private abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.tag = this
        }

        abstract fun bind(attachment: PostAttachment)
    }

    private class ImageViewHolder(itemView: View) : ViewHolder(itemView) {

        private val mImageView: ImageView = itemView.findViewById(R.id.item_news_post_gallery_item_image)

        override fun bind(attachment: PostAttachment) {
            val context = mImageView.context

            mImageView.visibility = View.VISIBLE

            // Loads the attachment's preview URL, rewritten by ImageUrlProcessor with type 7,
            // rather than the attachment file.
            val requestBuilder =
                GlideApp.with(context).load(ImageUrlProcessor.addTypeToUrl(attachment.preview, 7))
            val circularProgressDrawable = CircularProgressDrawable(context)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 64f
            circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(context, R.color.progress_background), ContextCompat.getColor(context, R.color.melon))
            // The drawable spins only once started. A new one is created on each bind and shown
            // until Glide delivers the image, which is center-cropped and given 4dp corners
            // converted to pixels.
            circularProgressDrawable.start()
            requestBuilder.placeholder(circularProgressDrawable)
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(convertDpToPixel(4f))))
                .into(mImageView)
        }

        companion object {

            fun of(view: View): ImageViewHolder {
                val tag = view.tag
                return if (tag is ImageViewHolder) tag else ImageViewHolder(view)
            }
        }
    }

    /**
     * Gallery page for a video attachment. bind only records the URI and shows the preview. The
     * shared player is attached only when this holder is told it is in the foreground, and it is
     * released when the holder goes to the background.
     */
    private class VideoViewHolder(
        itemView: View,
        val player: ExoPlayer
    ) : ViewHolder(itemView), NewsFeedAdapter.IVideoView {

        private val playerView = itemView.findViewById<NewsFeedPlayerView>(R.id.item_news_post_video)
        private val progressView = itemView.findViewById<ProgressBar>(R.id.cache_progress)
        private val errorView = itemView.findViewById<View>(R.id.error_view) as TextView

        override fun getContentView(): View = itemView

        private var visibleMoreThanHalf = false
        override fun isVisibleMoreThanHalf() = visibleMoreThanHalf
        override fun setVisibleMoreThanHalf(visibleMoreThanHalf: Boolean) { this.visibleMoreThanHalf = visibleMoreThanHalf }

        /**
         * Null until the first bind; while it is null, onViewInForeground attaches nothing.
         */
        private var videoUri: Uri? = null

        override fun bind(attachment: PostAttachment) {
            videoUri = Uri.parse(attachment.file)
            playerView.setPreviewImage(attachment.preview)
            errorView.visibility = View.GONE
            progressView.visibility = View.GONE
        }

        @SuppressLint("CheckResult")
        override fun onViewInForeground() {
            super<NewsFeedAdapter.IVideoView>.onViewInForeground()
            errorView.visibility = View.GONE

            // Hands the shared player to this page's player view together with the bound URI.
            videoUri?.let { playerView.setVideoUri(it, player) }
        }

        override fun onViewGoesToBackground() {
            super<NewsFeedAdapter.IVideoView>.onViewGoesToBackground()
            // Releases through the player view and also hides the cache progress bar.
            playerView.releasePlayer()
            progressView.visibility = View.GONE
        }

        companion object {

            fun of(view: View, player: ExoPlayer): VideoViewHolder {
                val tag = view.tag
                return if (tag is VideoViewHolder) tag else VideoViewHolder(view, player)
            }
        }
    }
}
