package com.telvaro.tribu.ui.view.adapter.base

import io.reactivex.disposables.Disposable

/**
 * Runs one page load at a time through the listener and keeps the last load error. The first
 * attach to a RecyclerView starts the first load; detaching cancels a running load, which then
 * starts again on the next attach.
 */
abstract class BaseDataAdapterDelegate(private val mListener: DataAdapterDelegateListener) {

    interface DataAdapterDelegateListener {
        fun requestLoad(isRefresh: Boolean): Disposable
    }

    private var dataLoadTask: Disposable? = null
    private var dataError: Throwable? = null
    private var needsLoad = true

    fun loadData(isRefresh: Boolean) {
        needsLoad = false
        dataLoadTask?.dispose()
        dataLoadTask = mListener.requestLoad(isRefresh)
    }

    // A finished or failed subscription reports itself disposed, so only a running load counts.
    fun hasDataLoadTask(): Boolean = dataLoadTask?.isDisposed == false

    fun setDataError(error: Throwable?) {
        dataError = error
    }

    fun hasLoadDataError(): Boolean = dataError != null

    protected open fun onAttached() {
        if (needsLoad && !hasDataLoadTask()) {
            loadData(false)
        }
    }

    protected open fun onDetached() {
        if (hasDataLoadTask()) {
            dataLoadTask?.dispose()
            needsLoad = true
        }
        dataLoadTask = null
    }
}
