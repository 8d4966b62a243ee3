/*
 * Adds a trailing load-more row after the data rows whenever the items report hasAfter(), and
 * routes creation and binding to the data or load-more callbacks by view type. The latest
 * load-more holder is kept in more and cleared on recycle, so invalidateMoreViewHolder can rebind
 * it in place without a notify call. Subclasses supply the items, the data holders and the
 * load-more holder.
 */
package com.telvaro.tribu.ui.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.tribu.ui.view.adapter.interfaces.EndReachableList
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import java.text.ParseException
import timber.log.Timber

abstract class EndlessAdapter<DataVH: RecyclerView.ViewHolder, MoreVH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>(), EndReachableList {

    /**
     * getDataItemViewType must never return VIEW_TYPE_MORE, or a data row would be created and
     * bound as the load-more row.
     */
    companion object {
        // View type of the trailing "load more" row
        private const val VIEW_TYPE_MORE = -51544
    }

    private var more: MoreVH? = null

    abstract val items: IPaginatedData<*>?

    open fun getDataItemViewType(position: Int) = 0

    @Throws(ParseException::class)
    abstract fun onBindDataViewHolder(holder: DataVH, position: Int)

    abstract fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): DataVH

    abstract fun onBindMoreViewHolder(holder: MoreVH)

    abstract fun onCreateMoreViewHolder(parent: ViewGroup): MoreVH

    open fun getDataItemsCount(): Int = if (items == null) 0 else items!!.size()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = if (viewType == VIEW_TYPE_MORE) {
        more = onCreateMoreViewHolder(parent)
        more!!
    } else onCreateDataViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception thrown while binding, including ParseException, is logged and not
        // rethrown.
        try {
            if (holder.itemViewType == VIEW_TYPE_MORE) {
                val moreHolder = holder as MoreVH
                more = moreHolder
                onBindMoreViewHolder(moreHolder)
            } else onBindDataViewHolder(holder as DataVH, position)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Dropping the recycled holder keeps invalidateMoreViewHolder from rebinding a view that
        // is no longer shown.
        if (holder === more) {
            more = null
        }
        super.onViewRecycled(holder)
    }

    override fun getItemCount() = getDataItemsCount() + if (hasLoadMoreItem()) 1 else 0

    fun hasLoadMoreItem(): Boolean = if (items != null) items!!.hasAfter() else false

    override fun getItemViewType(position: Int): Int {
        return if (hasLoadMoreItem()) {
            // Example: with 10 data items and more to load, positions 0 to 9 get data view types
            // and position 10 gets VIEW_TYPE_MORE.
            if (position < getDataItemsCount()) getDataItemViewType(position)
            else VIEW_TYPE_MORE
        } else getDataItemViewType(position)
    }

    fun invalidateMoreViewHolder() {
        if (hasLoadMoreItem()) {
            val moreViewHolder = more
            if (moreViewHolder != null) {
                onBindMoreViewHolder(moreViewHolder)
            }
        }
    }
}
