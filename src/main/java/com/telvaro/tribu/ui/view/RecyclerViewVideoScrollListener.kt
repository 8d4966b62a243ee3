/*
 * Tracks which RecyclerView item should be in the foreground as the list scrolls, switching at
 * most one tracked IVideoView holder at a time. On each scroll, onScrolled checks the first and
 * last visible positions and sends each to updateOverlapping, which works out how much of the
 * holder's content view is inside the list. When a threshold is crossed, it calls
 * onViewInForeground or onViewGoesToBackground and updates activeHolder. Subclasses supply
 * isPlaying, which stops a new item from taking over while it returns true. stopPlayback and
 * resumePlayback let outside code pause tracking and later hand the foreground back to the most
 * visible item.
 */
package com.telvaro.tribu.ui.view

import android.graphics.Rect

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvaro.tribu.core.processing.image.Utils
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.NewsFeedAdapter.IVideoView

import kotlin.math.abs

abstract class RecyclerViewVideoScrollListener : RecyclerView.OnScrollListener() {

    /**
     * The one holder last sent to the foreground; it gets the background call before any other
     * holder replaces it.
     */
    private var activeHolder: IVideoView? = null

    /**
     * Reused by getMostVisibleItem so that scrolling does not create a new Rect on every pass.
     */
    private val tmpRect = Rect()

    abstract fun isPlaying(): Boolean

    fun stopPlayback() {
        // Clearing the field after the call means a second stopPlayback does nothing.
        activeHolder?.let {
            it.onViewGoesToBackground()
            activeHolder = null
        }
    }

    fun resumePlayback(recyclerView: RecyclerView) {
        val currentHolder = getMostVisibleItem(recyclerView)
        // If the most visible holder is not an IVideoView, activeHolder ends up null and nothing
        // is sent to the foreground.
        activeHolder = if (currentHolder != null) {
            val vh = currentHolder as? IVideoView
            vh?.onViewInForeground()
            vh
        } else {
            null
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only the first and last visible positions are checked, because those are the items that
        // cross the list edges while scrolling.
        if (recyclerView.childCount > 0) {
            (recyclerView.layoutManager as? LinearLayoutManager)?.run {
                val firstVisibleItemPosition = findFirstVisibleItemPosition()
                val lastVisibleItemPosition = findLastVisibleItemPosition()
                val isVertical: Boolean = orientation == RecyclerView.VERTICAL
                updateOverlapping(
                        recyclerView,
                        recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition),
                        isVertical
                )
                // When a single item fills the list, both positions are the same, and this check
                // stops it from being handled twice.
                if (firstVisibleItemPosition != lastVisibleItemPosition) {
                    updateOverlapping(
                            recyclerView,
                            recyclerView.findViewHolderForAdapterPosition(lastVisibleItemPosition),
                            isVertical
                    )
                }
            }
        }
    }

    private fun verticallyVisibilityPercent(holder: RecyclerView.ViewHolder, recyclerBottom: Int): Float {
        val vh = holder as? IVideoView ?: return 0F
        val top = Utils.getRelativeTop(vh.getContentView(), holder.itemView) + holder.itemView.top
        val bottom =
            Utils.getRelativeBottom(vh.getContentView(), holder.itemView) + holder.itemView.top
        val height = vh.getContentView().measuredHeight
        // The overflow is taken from whichever edge clips the content: the top if it is above
        // zero, otherwise the bottom past recyclerBottom. For example, height 400 with top -100
        // gives 300 visible, or 0.75.
        val visibleHeight = height - if (top < 0) abs(top) else bottom - recyclerBottom
        // A content view that has not been measured yet has a height of zero and counts as not
        // visible.
        return if (height != 0) visibleHeight.toFloat() / height else 0F
    }

    private fun horizontallyVisibilityPercent(holder: RecyclerView.ViewHolder, recyclerRight: Int): Float {
        val vh = holder as? IVideoView ?: return 0F
        val left = Utils.getRelativeLeft(vh.getContentView(), holder.itemView) + holder.itemView.left
        val right =
            Utils.getRelativeRight(vh.getContentView(), holder.itemView) + holder.itemView.left
        val width = vh.getContentView().measuredWidth
        // This mirrors the vertical case along the x axis: width 400 with right 900 against
        // recyclerRight 800 gives 300, or 0.75.
        val visibleWidth = width - if (left < 0) abs(left) else right - recyclerRight
        return if (width != 0) visibleWidth.toFloat() / width else 0F
    }

    private fun updateOverlapping(
            recyclerView: RecyclerView,
            holder: RecyclerView.ViewHolder?,
            isVertical: Boolean
    ) {
        if (holder !is IVideoView) return
        val vh: IVideoView = holder
        val percentageVisible =
                if (isVertical) verticallyVisibilityPercent(holder, recyclerView.bottom) else horizontallyVisibilityPercent(holder, recyclerView.right)
        // The item comes forward above 0.3 and goes back below 0.2. The gap between the two keeps
        // an item near one edge from switching back and forth on every pixel of scroll.
        if (!vh.isVisibleMoreThanHalf() && percentageVisible > 0.3) {
            if (!isPlaying()) {
                // The previous holder is sent to the background before the new one comes forward,
                // so only one is ever active.
                if (activeHolder != holder) {
                    activeHolder?.let {
                        it.onViewGoesToBackground()
                    }
                    activeHolder = null
                }
                vh.onViewInForeground()
                activeHolder = vh
            }
        } else if (vh.isVisibleMoreThanHalf() && percentageVisible < 0.2) {
            vh.onViewGoesToBackground()
            // Once the current item goes to the background, the foreground passes straight to
            // whichever visible item now shows the most.
            val currentHolder = getMostVisibleItem(recyclerView)
            activeHolder = if (currentHolder != null) {
                val vh2 = currentHolder as? IVideoView
                vh2?.onViewInForeground()
                vh2
            } else {
                null
            }
        }
    }

    private fun getMostVisibleItem(rv: RecyclerView): RecyclerView.ViewHolder? {
        val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return null
        val firstItem = layoutManager.findFirstVisibleItemPosition()
        val lastItem = layoutManager.findLastVisibleItemPosition()

        // Starting at Int.MIN_VALUE means the first item checked always becomes the starting best.
        var maxVisibleHeight = Int.MIN_VALUE
        var bestItem: RecyclerView.ViewHolder? = null

        for (itemPosition in firstItem..lastItem) {
            val vh = rv.findViewHolderForAdapterPosition(itemPosition)
            vh?.itemView?.getLocalVisibleRect(tmpRect)
            // Only height is compared, in both orientations.
            val visibleHeight = tmpRect.bottom - tmpRect.top // Visible height of the item view
            if (visibleHeight > maxVisibleHeight) {
                maxVisibleHeight = visibleHeight
                bestItem = vh
            }
        }
        return bestItem
    }


}
