/*
 * Loads a list page by page from an injected data provider and merges each page into the current
 * items. A call to forceLoad, or reaching the list end, asks the delegate to load. Its requestLoad
 * picks first-page or next-page parameters, reports start, success or error to the events
 * listener, and passes the data to onData. The delegate's error state decides whether the
 * load-more row shows a spinner or a retry error, and it blocks automatic loads.
 */
package com.telvaro.tribu.ui.view.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.tribu.core.util.RecyclerUtils
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.BaseDataAdapterDelegate
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataAdapter
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * startPageLoadLimit sizes the first page and every refresh; pageLoadLimit sizes each later page.
 */
abstract class DataEndlessAdapter<DH : RecyclerView.ViewHolder, MH : AbsMoreViewHolder, D>(startPageLoadLimit: Int, pageLoadLimit: Int) : EndlessAdapter<DH, MH>(), IDataAdapter<D> {

    protected abstract fun getEventsListener(): DataEndlessAdapterEventsListener

    protected abstract fun getDataProvider(): IDataEndlessAdapterDataProvider<D>

    private var currentItems: IPaginatedData<out D>? = null

    override val items: IPaginatedData<out D>?
        get() = currentItems

    private val delegate: DataAdapterDelegate by lazy { DataAdapterDelegate(object : BaseDataAdapterDelegate.DataAdapterDelegateListener {

        @SuppressLint("CheckResult")
        override fun requestLoad(isRefresh: Boolean): Disposable {
            // Clearing the error and rebinding switches the load-more row back to its spinner
            // before the request starts.
            delegate.setDataError(null)
            invalidateMoreViewHolder()
            val firstPageLoad: Boolean
            val dataObservable: Observable<out IPaginatedData<out D>>
            val items = items
            // With no list yet, or on a refresh, loading restarts at offset 0; otherwise the next
            // page starts at items.nextOffset().
            if (items == null || isRefresh) {
                firstPageLoad = true
                dataObservable = getDataProvider().getData(startPageLoadLimit, 0)
            } else {
                firstPageLoad = false
                dataObservable = getDataProvider().getData(pageLoadLimit, items.nextOffset())
            }
            if (firstPageLoad) {
                getEventsListener().onStartDataLoad(0)
            } else {
                getEventsListener().onStartMoreDataLoad()
            }
            // Only the first emission is used, and it is handled on the main thread, where the
            // adapter may be changed.
            return dataObservable.take(1).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ newData: IPaginatedData<out D> ->
                    onData(newData, isRefresh)
                    if (firstPageLoad) {
                        getEventsListener().onSuccessDataLoad(newData.totalAmount, 0)
                    } else {
                        getEventsListener().onSuccessMoreDataLoad(newData.size())
                    }
                }) { throwable: Throwable? ->
                    delegate.setDataError(throwable)
                    // Rebinding after the error is stored makes the load-more row show its error
                    // state.
                    invalidateMoreViewHolder()
                    if (firstPageLoad) {
                        getEventsListener().onErrorDataLoad(throwable, 0)
                    } else {
                        getEventsListener().onErrorMoreDataLoad(throwable)
                    }
                }
        }
    }) }

    val totalCount: Int
        get() = if (items == null) 0 else items!!.totalAmount

    override fun forceLoad(isRefresh: Boolean) {
        // A load that is already running makes this call a no-op, so requests do not stack.
        if (!delegate.hasDataLoadTask()) {
            delegate.loadData(isRefresh)
        }
    }

    override fun onReachListEnd() {
        // After a failed load this stays idle, so scrolling to the end does not retry by itself.
        if (hasLoadMoreItem() && !delegate.hasLoadDataError()) {
            forceLoad()
        }
    }

    protected val recyclerView: RecyclerView
        protected get() = delegate.recyclerView!!

    open fun getDataItem(position: Int): D? {
        // getOrNull gives null for positions past the data, such as the load-more row.
        return if (items == null) null else items!!.data?.getOrNull(position)
    }

    fun getDataItemPosition(item: D): Int {
        return if (items == null) -1 else items!!.data?.indexOf(item) ?: -1
    }

    /**
     * The old size is read before the swap so the notification spans the old count to the new
     * count; with notify false the caller must notify.
     */
    open fun setItems(data: IPaginatedData<out D>?, notify: Boolean = true) {
        val oldSize: Int = items?.size() ?: 0
        currentItems = data
        if (notify) {
            RecyclerUtils.notifyDataSetChanged(this, oldSize, if (data == null) 0 else data.size(), 0)
        }
        dataUpdateListener()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        delegate.onDetachedFromRecyclerView()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        delegate.onAttachedToRecyclerView(recyclerView)
    }

    protected open fun onData(dataToAdd: IPaginatedData<out D>, reset: Boolean) {
        val oldData = items
        // itemCount includes the load-more row. With 20 items and more to come it is 21; after
        // appending 20 more, with more still to come, it is 41, so the notification goes from 21
        // to 41.
        val oldCount = itemCount
        if (oldData == null) setItems(dataToAdd, false) else {
            // On reset the old rows are dropped and only the new page is kept.
            val items = if (reset) null else oldData.data
            val newItems = dataToAdd.data
            val newItemsCount = if (newItems == null) 0 else newItems.size
            val mergedData: MutableList<D> = ArrayList(
                (if (items == null) 0 else items.size) + newItemsCount
            )
            if (!reset && items != null) {
                mergedData.addAll(items)
            }
            if (newItems != null) {
                mergedData.addAll(newItems)
            }
            setItems(DefaultPaginatedData(dataToAdd.totalAmount, oldData.offset, mergedData), false)
        }
        // The rows (the "load more" row included) are notified here, for setItems was told not to.
        RecyclerUtils.notifyDataSetChanged(this, oldCount, itemCount, 0)
    }

    // Hook called after the items have been replaced
    protected open fun dataUpdateListener() {
    }

    override fun onBindMoreViewHolder(holder: MH) {
        // invalidateMoreViewHolder rebinds through here, so the row follows the delegate's current
        // error state.
        if (hasDataLoadError()) {
            holder.showError()
        } else {
            holder.showProgress()
        }
    }

    open fun hasDataLoadError(): Boolean {
        return delegate.hasLoadDataError()
    }
}
