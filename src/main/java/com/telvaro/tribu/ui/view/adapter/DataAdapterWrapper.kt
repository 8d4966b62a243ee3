/*
 * Places header and footer rows around a wrapped RecyclerView adapter, ordering positions as
 * headers, then data items, then footers. Each header or footer uses its hashCode as its view type
 * and supplies one fixed ViewHolder, which is never bound. Every other position and view type goes
 * to the data adapter, with the header count subtracted from positions. While attached, a private
 * observer on the data adapter shifts its change notifications by the header count, so the
 * RecyclerView sees positions in wrapper terms. Recycling and window callbacks go straight to the
 * data adapter.
 */
package com.telvaro.tribu.ui.view.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Generic wrapper which provides the ability to add a header or footer to a regular adapter.
 *
 * see [Header] or [Footer] for support for a variable view.
 */
open class DataAdapterWrapper: Adapter<ViewHolder> {

    /**
     * May be null; then the item count is headers plus footers and every position that is not a
     * header counts as a footer.
     */
    private var mDataAdapter: Adapter<ViewHolder>? = null

    private lateinit var  mHeaders: List<Header>

    private lateinit var mFooters: List<Footer>

    private lateinit var mObserver: AdapterDataObserver

    private var mObserverRegistered = false

    constructor(dataAdapter: Adapter<ViewHolder>?) : this(listOf(), listOf(), dataAdapter)

    constructor(header: List<Header>, footer: List<Footer>, dataAdapter: Adapter<ViewHolder>?) : super() {
        mHeaders = header
        mFooters = footer
        mObserver = DataAdapterObserver()
        mDataAdapter = dataAdapter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // A view type that matches a header or footer hashCode returns that item's own ViewHolder
        // instead of creating one; any other type came from the data adapter, which is then
        // non-null.
        val i = findItemByViewType(viewType)?.mViewHolder ?: mDataAdapter!!.onCreateViewHolder(parent, viewType)

        return i

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {
        // Header and footer holders are not bound. With 2 headers, 5 data items and 1 footer,
        // position 4 binds data index 2.
        if (!isHeader(pos) && !isFooter(pos)) {
            mDataAdapter!!.onBindViewHolder(viewHolder, pos - mHeaders.size)
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int, payloads: List<Any>) {
        if (!isHeader(pos) && !isFooter(pos)) {
            mDataAdapter!!.onBindViewHolder(viewHolder, pos - mHeaders.size, payloads)
        }
    }

    /**
     * With 2 headers, 5 data items and 1 footer this gives 8.
     */
    override fun getItemCount(): Int = mHeaders.size + (mDataAdapter?.itemCount
            ?: 0) + mFooters.size

    override fun getItemViewType(pos: Int): Int {
        // Header and footer positions report their item's hashCode; data positions ask the data
        // adapter after the header offset is removed.
        return this.getPositionItem(pos)?.hashCode() ?: this.mDataAdapter!!.getItemViewType(pos - mHeaders.size)
    }

    private fun getPositionItem(i: Int): Item? {
        return when (isHeader(i)) {
            true -> mHeaders[i]
            false -> when (isFooter(i)) {
                // The footer index subtracts headers and data items: with 2 headers and 5 data
                // items, position 7 maps to footer 0.
                true -> mFooters[i - mHeaders.size - (mDataAdapter?.itemCount ?: 0)]
                false -> null
            }
        }
    }

    private fun isHeader(i: Int): Boolean = i < mHeaders.size

    /**
     * Any position at or past headers plus data items counts as a footer.
     */
    private fun isFooter(i: Int): Boolean = i >= mHeaders.size + (mDataAdapter?.itemCount ?: 0)


    private inner class DataAdapterObserver : AdapterDataObserver() {
        // A full refresh carries no positions, so it passes through unshifted.
        override fun onChanged() {
            notifyDataSetChanged()
        }

        override fun onItemRangeRemoved(start: Int, count: Int) {
            // Data positions shift by the header count, so with 2 headers, removing data item 0 is
            // reported at position 2.
            this@DataAdapterWrapper.notifyItemRangeRemoved(mHeaders.size + start, count)
        }

        override fun onItemRangeMoved(fromPos: Int, toPos: Int, count: Int) {
            // Each moved item is reported as its own single move, with both ends shifted by the
            // header count.
            for (i in 0 until count) {
                this@DataAdapterWrapper.notifyItemMoved(mHeaders.size + fromPos + i, mHeaders.size + toPos + i)
            }
        }

        override fun onItemRangeInserted(start: Int, count: Int) {
            this@DataAdapterWrapper.notifyItemRangeInserted(mHeaders.size + start, count)
        }

        override fun onItemRangeChanged(start: Int, count: Int) {
            this@DataAdapterWrapper.notifyItemRangeChanged(mHeaders.size + start, count)
        }

        override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) {
            this@DataAdapterWrapper.notifyItemRangeChanged(mHeaders.size + start, count, payload)
        }
    }

    /**
     * Holds one ViewHolder, which is returned every time its view type is created.
     */
    abstract class Item(val mViewHolder: ViewHolder)

    class Header(viewHolder: ViewHolder) : Item(viewHolder)

    class Footer(viewHolder: ViewHolder) : Item(viewHolder)

    //================================= Item lookup methods ========================================

    private fun findItemByViewType(viewType: Int): Item? {
        /**
         * Headers are searched before footers and the first hashCode match wins; null means the
         * type belongs to the data adapter.
         */
        for (header in mHeaders) {
            if (header.hashCode() == viewType) {
                return header
            }
        }

        for (footer in mFooters) {
            if (footer.hashCode() == viewType) {
                return footer
            }
        }
        return null
    }

    /**
     * Lets callers turn wrapper positions back into data adapter positions.
     */
    val headersSize: Int get() = mHeaders.size

    // ========================================== Delegate methods ====================================
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        mDataAdapter?.let {
            // This is skipped when this wrapper's observer is already registered, which keeps a
            // repeated attach from registering twice.
            if (!mObserverRegistered) {
                it.registerAdapterDataObserver(mObserver)
                mObserverRegistered = true
            }

            it.onAttachedToRecyclerView(recyclerView)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        mDataAdapter?.let {
            // The flag pairs each unregister with an earlier register, so a detach with no earlier
            // attach unregisters nothing.
            if (mObserverRegistered) {
                it.unregisterAdapterDataObserver(mObserver)
                mObserverRegistered = false
            }
            it.onDetachedFromRecyclerView(recyclerView)
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        if (mDataAdapter != null) {
            mDataAdapter?.onViewRecycled(holder)
        }
    }

    /**
     * Without a data adapter this reports false.
     */
    override fun onFailedToRecycleView(holder: ViewHolder): Boolean
            = mDataAdapter != null && mDataAdapter!!.onFailedToRecycleView(holder)

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        if (mDataAdapter != null) {
            mDataAdapter?.onViewAttachedToWindow(holder)
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        if (mDataAdapter != null) {
            mDataAdapter?.onViewDetachedFromWindow(holder)
        }
    }
}
