package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class InfiniteScrollListener(private var linearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var firstVisibleItem: Int = 0
    private var previousTotal: Int = 0
    protected var loading = true
    /**
     * Example: 20 items, 6 visible, first visible 9 gives 20 - 6 = 14 <= 9 + 5 = 14, so a load
     * starts.
     */
    private val visibleThreshold = 5
    private var currentPage = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        visibleItemCount = recyclerView.childCount
        totalItemCount = linearLayoutManager.itemCount
        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()

        if (loading) { // If it’s still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading and update the previous total item count.
            // A count of 0 also ends loading, so an emptied list can request data again.
            if (totalItemCount > previousTotal || totalItemCount == 0) {
                loading = false
                previousTotal = totalItemCount
            }
        }

        // If it isn’t currently loading, we check to see if we have breached the visibleThreshold and need to reload more data. If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // The first request gets page 1. Posting moves onLoadMore out of the scroll callback,
            // where the adapter must not change.
            currentPage++
            recyclerView.post(loadMore)
            // Set at once so further scroll events don't request another page before the count
            // grows.
            loading = true
        }
    }

    /**
     * currentPage is read when the Runnable runs, not when it is posted.
     */
    private val loadMore = Runnable { onLoadMore(currentPage) }

    abstract fun onLoadMore(page: Int)
}
