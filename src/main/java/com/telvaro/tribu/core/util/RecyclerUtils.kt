package com.telvaro.tribu.core.util

import androidx.recyclerview.widget.RecyclerView

object RecyclerUtils {

    /**
     * Notifies a list that went from oldSize to newSize items starting at position offset: the
     * common part as changed, the rest as inserted or removed.
     */
    @JvmStatic
    fun notifyDataSetChanged(adapter: RecyclerView.Adapter<*>, oldSize: Int, newSize: Int, offset: Int) {
        val common = minOf(oldSize, newSize)
        if (common > 0) adapter.notifyItemRangeChanged(offset, common)
        when {
            newSize > oldSize -> adapter.notifyItemRangeInserted(offset + oldSize, newSize - oldSize)
            oldSize > newSize -> adapter.notifyItemRangeRemoved(offset + newSize, oldSize - newSize)
        }
    }

    /** Jumps to the first item. */
    @JvmStatic
    fun scrollContentOnTop(recyclerView: RecyclerView?) {
        recyclerView?.scrollToPosition(0)
    }

    /** True while the list is at its top end and cannot scroll further up. */
    @JvmStatic
    fun isScrolledEnd(recyclerView: RecyclerView): Boolean = !recyclerView.canScrollVertically(-1)
}
