package com.telvaro.tribu.ui.view.adapter.interfaces

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the list when its last item is on screen, after a scroll or a layout (RecyclerView reports
 * a layout as a scroll by 0, 0).
 */
class OnListEndReachedListener(private val list: EndReachableList) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = layoutManager.itemCount
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            list.onReachListEnd()
        }
    }
}
