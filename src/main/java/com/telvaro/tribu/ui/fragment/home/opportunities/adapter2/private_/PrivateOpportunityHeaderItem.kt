/*
 * Renders the header of an organization's private opportunities: its image, a title with the
 * opportunity count, and an info icon that opens a tooltip. The item passes its sticky flag to the
 * view holder before setData runs, because setData reads that flag to set the elevation. The
 * showEmptyInfo flag decides whether the info icon is shown and which tooltip a tap opens.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.private_

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.showEmptyOrgToolTip
import com.telvaro.tribu.core.util.showJoinedOrgToolTip
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.StickyItem
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

class PrivateOpportunityHeaderItem(
    private val organization: Organization,
    private val opportunityCount: Int,
    private val isSticky: Boolean = false,
    private val showEmptyInfo: Boolean = false
) : Item<PrivateOpportunityHeaderItem.PrivateOpportunityHeaderViewHolder>(), StickyItem {

    override fun bind(viewHolder: PrivateOpportunityHeaderViewHolder, position: Int) {
        viewHolder.sticky = isSticky
        viewHolder.setData(organization, opportunityCount, showEmptyInfo)
    }

    override fun createViewHolder(itemView: View): PrivateOpportunityHeaderViewHolder {
        return PrivateOpportunityHeaderViewHolder(itemView)
    }

    override fun isSticky(): Boolean = isSticky

    override fun getLayout(): Int = R.layout.private_opportunity_header_item_view

    inner class PrivateOpportunityHeaderViewHolder(val view: View) : GroupieViewHolder(view) {

        /**
         * Captured once from the inflated layout, so a recycled holder that was flattened to 0 can
         * still restore the original elevation.
         */
        private val defaultElevation = view.elevation
        /**
         * Seeded from the creating item, but bind overwrites it with the current item's flag
         * before setData runs.
         */
        var sticky: Boolean = isSticky

        fun setData(organization: Organization, count: Int, showEmptyInfo: Boolean) {
            view.apply {
                // Only sticky headers keep the layout's elevation; all others lie flat.
                elevation = if (sticky) defaultElevation else 0F

                GlideApp.with(findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.private_opportunity_header_image)).load(ImageUrlProcessor.addTypeToUrl(organization.image, 0)).transform(CenterCrop(), RoundedCorners(convertDpToPixel(10F))).diskCacheStrategy(
                    DiskCacheStrategy.ALL).placeholder(R.drawable.default_vo_background).into(findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.private_opportunity_header_image))

                // For example, an organization named Foo with a count of 3 shows "Foo (3)".
                findViewById<ExtendedTextView>(com.telvaro.tribu.R.id.private_opportunity_header_title).text = "${organization.name} ($count)"
                // The icon is hidden only when the count is 0 and showEmptyInfo is false. A count
                // of 5, or showEmptyInfo set to true, shows it.
                findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.private_opportunity_header_info).visibility = if (showEmptyInfo || count != 0) View.VISIBLE else View.GONE
                findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.private_opportunity_header_info).setOnClickListener {
                    // The flag is read when setData runs, so a tap shows the tooltip for the data
                    // bound last.
                    if (showEmptyInfo) {
                        it.showEmptyOrgToolTip()
                    } else {
                        it.showJoinedOrgToolTip()
                    }
                }
            }
        }
    }
}
