/*
 * Feeds Post items from a data provider into a RecyclerView page by page, choosing a holder layout
 * for each post from its attachments and binding it. Holder clicks come back here as positions.
 * They are shifted past any header rows, turned into Post objects and forwarded to the
 * NewsEventsListener. One Koin-injected ExoPlayer is shared by the video and gallery holders and
 * by the scroll listener, which is attached and removed along with the RecyclerView and driven by
 * onResume and onPause.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostAttachment
import com.telvaro.tribu.core.util.IClearable
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder.NewsPostViewHolder
import com.telvaro.tribu.ui.view.RecyclerViewVideoScrollListener
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.EndReachableDataAdapterWrapper
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import org.koin.core.KoinComponent
import org.koin.core.inject

class NewsFeedAdapter(
    private val dataProvider: IDataEndlessAdapterDataProvider<Post>,
    private val eventsListener: NewsEventsListener
) : DataEndlessAdapter<RecyclerView.ViewHolder, MoreViewHolder, Post>(5, 5),
    NewsPostViewHolder.INewsPostListener, KoinComponent {

    /**
     * Resolved lazily by Koin on first use, so the gallery holders, the video holders and the
     * scroll listener all share one player.
     */
    private val player: ExoPlayer by inject()

    override fun getDataProvider(): IDataEndlessAdapterDataProvider<Post> {
        return dataProvider
    }

    override fun getEventsListener(): NewsEventsListener {
        return eventsListener
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The codes match getDataItemViewType; 3 and any unknown code fall through to a text post.
        return when(viewType) {
            1 -> NewsPostViewHolder.onePicturePost(parent, this)
            2 -> NewsPostViewHolder.galleryPost(parent, this, player)
            4 -> NewsPostViewHolder.oneVideoPost(parent, this, player)
            5 -> NewsPostViewHolder.linkPost(parent, this)
            6 -> NewsPostViewHolder.blockedPost(parent, this)
            else -> NewsPostViewHolder.textPost(parent, this)
        }
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        // The footer's try-again button restarts loading through forceLoad.
        return MoreViewHolder.newInstance(parent, object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                forceLoad()
            }
        })
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only post holders are bound, and a position with no loaded item leaves the holder
        // unchanged.
        if(holder is NewsPostViewHolder) {
            val item = getDataItem(position)
            if(item != null) {
                holder.bind(item)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Holders that implement IClearable release their content before the base class handles
        // recycling.
        if(holder is IClearable) {
            holder.clear()
        }
        super.onViewRecycled(holder)
    }

    override fun getDataItemViewType(position: Int): Int {
        // Examples: two attachments give 2, and one VIDEO attachment gives 4. A count of 1 with an
        // empty attachment list, or a null item, stays 3.
        var viewType = 3 // text post
        val item = getDataItem(position)
        if(item == null) {
        } else if(item.getAttachmentsCount() > 1) {
            viewType = 2 // gallery
        } else if(item.getAttachmentsCount() == 1 && item.getAttachments().size == 1) {
            when(item.getAttachments().first().type) {
                PostAttachment.AttachmentType.VIDEO -> {
                    viewType = 4 // one video post
                }
                PostAttachment.AttachmentType.LINK -> {
                    viewType = 5 // link post
                }
                else ->{
                    viewType = 1 // one photo post
                }
            }
        }

        return viewType
    }

    override fun onLike(position: Int) {
        // Holder positions include header rows, so they are shifted before the lookup. The !!
        // requires a loaded item at the shifted position; otherwise a NullPointerException is
        // thrown.
        val adapterPosition = resolvePosition(position)
        eventsListener.onLikeClicked(getDataItem(adapterPosition)!!)
    }

    override fun onComments(position: Int) {
        val adapterPosition = resolvePosition(position)
        eventsListener.onCommentsClicked(getDataItem(adapterPosition)!!)
    }

    /**
     * Uses the same position shift and non-null requirement as onLike.
     */
    override fun deletePost(position: Int) {
        eventsListener.deletePost(getDataItem(resolvePosition(position))!!)
    }

    override fun editPost(position: Int) {
        eventsListener.editPost(getDataItem(resolvePosition(position))!!)
    }

    override fun inappropriatePostClick(position: Int) {
        eventsListener.onInappropriatePostClick(getDataItem(resolvePosition(position))!!)
    }

    /**
     * Subtracts the wrapper's header count when the RecyclerView's adapter is an
     * EndReachableDataAdapterWrapper. For example, position 4 with 2 headers maps to data index 2.
     * Otherwise the position is used unchanged.
     */
    private fun resolvePosition(position: Int): Int {
        var resultPosition = position

        val adapter = recyclerView.adapter
        if(adapter is EndReachableDataAdapterWrapper) {
            val headersWrapper = adapter
            val headersSize = headersWrapper.headersSize
            resultPosition = position - headersSize
        }

        return resultPosition
    }

    fun reload() {
        // Passes true, unlike the footer's retry, which calls forceLoad with no argument.
        forceLoad(true)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Both listeners are added here and removed in onDetachedFromRecyclerView, so attach and
        // detach must stay paired.
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addRecyclerListener(recyclerListener)
    }

    /**
     * When a recycled holder implements IVideoView, it is told it went to the background, which by
     * default marks it as no longer more than half visible.
     */
    private val recyclerListener = RecyclerView.RecyclerListener {
        if(it is IVideoView) {
            it.onViewGoesToBackground()
        }
    }

    private val scrollListener = object : RecyclerViewVideoScrollListener() {

        override fun isPlaying(): Boolean {
            // Buffering counts as playing, so a player that is still loading is treated as busy.
            return player.isPlaying || player.isLoading
        }

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // clearOnScrollListeners removes every scroll listener on the RecyclerView, not only the
        // one added here.
        recyclerView.clearOnScrollListeners()
        recyclerView.removeRecyclerListener(recyclerListener)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun onResume() {
        // Both lifecycle hooks only forward to the scroll listener; onResume passes the
        // RecyclerView this adapter is attached to.
        scrollListener.resumePlayback(recyclerView)
    }

    fun onPause() {
        scrollListener.stopPlayback()
    }

    companion object {}

    /**
     * Receives the Post behind each holder action after the position shift; a subclass must
     * implement all five callbacks.
     */
    abstract class NewsEventsListener : DataEndlessAdapterEventsListener() {

        abstract fun onLikeClicked(post: Post)

        abstract fun onCommentsClicked(post: Post)

        abstract fun deletePost(post: Post)

        abstract fun editPost(post: Post)

        abstract fun onInappropriatePostClick(post: Post)
    }

    /**
     * recyclerListener notifies holders that implement this when they are recycled. The default
     * foreground and background hooks only set the more-than-half-visible flag to true or false.
     */
    interface IVideoView {

        fun getContentView(): View

        fun setVisibleMoreThanHalf(visibleMoreThanHalf: Boolean)

        fun isVisibleMoreThanHalf(): Boolean

        fun onViewGoesToBackground() {
            setVisibleMoreThanHalf(false)
        }

        fun onViewInForeground() {
            setVisibleMoreThanHalf(true)
        }
    }

}
