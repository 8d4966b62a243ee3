/*
 * Load-more row holder that inflates its layout, binds it through data binding, and shows either a
 * progress indicator or an error label with a try-again button. Clicks on try-again go to the
 * listener given at construction. Because the constructor is private, instances come only through
 * newInstance.
 */
package com.telvaro.tribu.ui.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.telvaro.general.R
import com.telvaro.tribu.core.processing.text.Preconditions
import com.telvaro.tribu.databinding.ItemListVerticalMoreBinding
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder

class MoreViewHolder
private constructor(itemView: View, listener: AbsMoreViewHolder.AbsMoreViewHolderEventListener) :
    AbsMoreViewHolder(itemView) {
    private val binding: ItemListVerticalMoreBinding?

    init {
        // binding may be null; every view access below is guarded, so with no binding the show
        // methods change nothing.
        binding = DataBindingUtil.bind(itemView)
        Preconditions.INSTANCE.checkNotNull(listener, "AbsMoreViewHolderEventListener can't be null")
        if (binding != null) {
            if (binding.itemListVerticalMoreTryAgain != null) binding.itemListVerticalMoreTryAgain.setOnClickListener(
                View.OnClickListener { v: View? -> listener.onTryAgainClick() })
        }
    }

    override fun showProgress() {
        // INVISIBLE hides these views but keeps their layout space, unlike GONE.
        if (binding?.itemListVerticalMoreErrorLabel != null) binding.itemListVerticalMoreErrorLabel.visibility =
            View.INVISIBLE
        if (binding?.itemListVerticalMoreTryAgain != null) binding.itemListVerticalMoreTryAgain.visibility =
            View.INVISIBLE
        if (binding?.itemListVerticalMoreProgress != null) binding.itemListVerticalMoreProgress.visibility =
            View.VISIBLE
    }

    override fun showError() {
        if (binding?.itemListVerticalMoreErrorLabel != null) binding.itemListVerticalMoreErrorLabel.visibility =
            View.VISIBLE
        if (binding?.itemListVerticalMoreTryAgain != null) binding.itemListVerticalMoreTryAgain.visibility =
            View.VISIBLE
        if (binding?.itemListVerticalMoreProgress != null) binding.itemListVerticalMoreProgress.visibility =
            View.INVISIBLE
    }

    companion object {
        fun newInstance(
            parent: ViewGroup,
            tryAgainClickListener: AbsMoreViewHolder.AbsMoreViewHolderEventListener
        ): MoreViewHolder {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_vertical_more, parent, false)
            return MoreViewHolder(v, tryAgainClickListener)
        }
    }
}
