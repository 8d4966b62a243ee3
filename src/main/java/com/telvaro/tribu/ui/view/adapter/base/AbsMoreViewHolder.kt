package com.telvaro.tribu.ui.view.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The trailing "load more" row of an endless list: a progress state while a page loads, an error
 * state with a retry after a failed load.
 */
abstract class AbsMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun showProgress()

    abstract fun showError()

    interface AbsMoreViewHolderEventListener {
        fun onTryAgainClick()
    }
}
