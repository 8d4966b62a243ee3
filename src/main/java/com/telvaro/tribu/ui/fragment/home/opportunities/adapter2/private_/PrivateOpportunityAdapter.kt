/*
 * Shows one horizontal carousel of private opportunities inside a row of the outer list, and loads
 * further pages into it as the user scrolls. The carousel's RecyclerView is wired to the shared
 * GroupieAdapter passed in, and bind attaches the paging listener only once per attachment. unbind
 * detaches both the adapter and the listeners so the next bind starts over. Each page request uses
 * the current next URL and replaces it with the URL the response returns. Paging stops once the
 * response returns no next URL.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.private_

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.InfiniteScrollListener
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.OpportunityInteractListener
import com.xwray.groupie.GroupieAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class PrivateOpportunityAdapter(
    val adapter: GroupieAdapter,
    private var next: String?,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val listener: OpportunityInteractListener,
) : Item<PrivateOpportunityAdapter.PrivateOpportunityAdapterItemViewHolder>() {
    /**
     * Guards against overlapping page requests; it lives on the item, so it persists across
     * rebinds of this item.
     */
    private var isLoadingMore = false

    @SuppressLint("ClickableViewAccessibility")
    override fun createViewHolder(itemView: View): PrivateOpportunityAdapterItemViewHolder {
        return PrivateOpportunityAdapterItemViewHolder(itemView).apply {
            // On a move, the parent is told not to intercept touches, so horizontal drags stay in
            // the carousel; on lift, the parent may intercept again.
            recyclerView.setOnTouchListener { v, event ->
                when (event?.action) {
                    MotionEvent.ACTION_MOVE -> {
                        v?.parent?.requestDisallowInterceptTouchEvent(true)
                    }
                    MotionEvent.ACTION_UP -> {
                        v?.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                v.onTouchEvent(event)
                // Returning true consumes every event after the RecyclerView has handled it
                // itself.
                true
            }
        }
    }

    override fun unbind(viewHolder: PrivateOpportunityAdapterItemViewHolder) {
        viewHolder.apply {
            // Clearing the adapter also resets the check in bind, so the next bind reattaches the
            // adapter and a fresh scroll listener.
            recyclerView.adapter = null
            recyclerView.clearOnScrollListeners()
        }
        super.unbind(viewHolder)
    }

    override fun bind(viewHolder: PrivateOpportunityAdapterItemViewHolder, position: Int) {
        // An attached adapter means this holder is already wired, and adding a second scroll
        // listener would fire duplicate page requests.
        if (viewHolder.recyclerView.adapter != null) return
        viewHolder.apply {
            recyclerView.adapter = adapter
            // The layout's RecyclerView must have a LinearLayoutManager, or this cast throws.
            recyclerView.addOnScrollListener(object : InfiniteScrollListener(recyclerView.layoutManager as LinearLayoutManager) {
                @SuppressLint("CheckResult")
                override fun onLoadMore(page: Int) {
                    // One request at a time; both flags clear on error too, so a later scroll
                    // retries the failed page.
                    if (isLoadingMore || next == null) return
                    isLoadingMore = true
                    // The non-null assertion holds because the guard above returned when next was
                    // null.
                    iOpportunityInteractor.getFilteredOpportunitiesForUrl(next!!).subscribe({ data ->
                        adapter.addAll(data.data.map { PrivateOpportunityItem(it, listener) })
                        next = data.next
                        isLoadingMore = false
                        if (next == null) {
                            // With no further page, the listeners are removed so scrolling stops
                            // calling onLoadMore.
                            recyclerView.clearOnScrollListeners()
                        }
                    }, {
                        isLoadingMore = false
                        loading = false
                    })
                }
            })
        }
    }

    override fun getLayout(): Int = R.layout.item_carousel

    inner class PrivateOpportunityAdapterItemViewHolder(private val view: View) : GroupieViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(id.recycler_view)
    }
}
