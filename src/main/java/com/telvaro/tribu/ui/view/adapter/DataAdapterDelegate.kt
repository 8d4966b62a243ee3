/*
 * Keeps the RecyclerView this delegate is attached to, storing it before onAttached and clearing
 * it only after onDetached, so the base hooks can read it during both calls.
 */
package com.telvaro.tribu.ui.view.adapter

import androidx.recyclerview.widget.RecyclerView

import com.telvaro.tribu.ui.view.adapter.base.BaseDataAdapterDelegate

class DataAdapterDelegate(mListener: BaseDataAdapterDelegate.DataAdapterDelegateListener): BaseDataAdapterDelegate(mListener) {
    var recyclerView: RecyclerView? = null
        private set

    fun onDetachedFromRecyclerView() {
        this.onDetached()
        this.recyclerView = null
    }

    fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        this.onAttached()
    }
}
