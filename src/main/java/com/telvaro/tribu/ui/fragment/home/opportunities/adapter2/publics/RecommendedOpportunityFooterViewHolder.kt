/*
 * A Groupie list item that shows the recommended-opportunities footer layout and sends its adapter
 * position to the load-more callback when the footer title is tapped.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.publics

import com.telvaro.general.R
import com.telvaro.tribu.R as TribuR
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class RecommendedOpportunityFooterViewHolder(private val onLoadMoreClick: (position: Int) -> Unit) :
    Item<GroupieViewHolder>() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<ExtendedTextView>(TribuR.id.chat_group_footer_title).apply {
            setOnClickListener {
                // The position is captured when bind runs, so if rows shift without a rebind, the
                // old position is reported.
                onLoadMoreClick(position)
            }
        }
    }

    override fun getLayout() = R.layout.recomended_opportunities_footer_view
}
