/*
 * A Groupie header row for the recommended-opportunities list. It inflates a fixed layout, binds
 * no data and returns true from StickyItem.isSticky, so any code that reads that flag can pin it
 * while scrolling.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.publics

import android.view.View
import com.telvaro.general.R
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.StickyItem
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class RecommendedOpportunityHeaderItem :
    Item<RecommendedOpportunityHeaderItem.RecommendedOpportunityHeaderViewHolder>(),
    StickyItem {

    override fun createViewHolder(itemView: View): RecommendedOpportunityHeaderViewHolder {
        return RecommendedOpportunityHeaderViewHolder(itemView)
    }

    /**
     * Left empty because the header layout takes no data from this item.
     */
    override fun bind(viewHolder: RecommendedOpportunityHeaderViewHolder, position: Int) {
    }

    override fun getLayout() = R.layout.organization_recomended_opportunities_list_view

    override fun isSticky() = true

    /**
     * A plain holder with no cached views.
     */
    inner class RecommendedOpportunityHeaderViewHolder(private val view: View) :
        GroupieViewHolder(view)
}
