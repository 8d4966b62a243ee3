/*
 * Lists organizations in a RecyclerView for the picker. It marks pending ones as unselectable.
 * Every row shares one layout and the listener given at construction. setData swaps the whole list
 * and redraws it. Binding decides per row whether the organization counts as pending. That choice
 * sets the click handling, the trailing icon and the dimming.
 */
package com.telvaro.tribu.ui.fragment.organization.select.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.showPendingOrgToolTip
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener
import kotlinx.android.synthetic.main.item_organization_select.view.*

class OrganizationSelectAdapter(
    private var organizationList: List<SimpleOrganization> = emptyList(),
    private val eventsListener: OrganizationsSelectListener,
    private val isReportFlow: Boolean = false
) : RecyclerView.Adapter<OrganizationSelectAdapter.OrganizationsListingViewHolder>() {

        // The view type is ignored, since all rows inflate the same layout.
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): OrganizationsListingViewHolder {
            return OrganizationsListingViewHolder.newInstance(parent, eventsListener)
        }

        override fun onBindViewHolder(holder: OrganizationsListingViewHolder, i: Int) {
            val vo = organizationList[i]
            holder.setOrganization(vo, isReportFlow)
        }

        override fun getItemCount(): Int {
            return organizationList.size
        }

        // Replaces the list and redraws every row, because notifyDataSetChanged gives no per-item
        // diff.
        fun setData(body: List<SimpleOrganization>) {
            organizationList = body
            notifyDataSetChanged()
        }

        class OrganizationsListingViewHolder(
            itemView: View,
            private val listener: OnItemClickListener<SimpleOrganization>
        ) : RecyclerView.ViewHolder(itemView) {

            /**
             * For a null organization, nothing is rebound, so a recycled row keeps its previous
             * content.
             */
            fun setOrganization(organization: SimpleOrganization?, reportFlow: Boolean) {
                organization?.let {
                    itemView.organization_avatar.setUrl(ImageUrlProcessor.addTypeToUrl(it.image, 0), false)
                    itemView.organization_title.text = organization.name
                    // In the report flow, a pending organization stays selectable if either joined
                    // count is nonzero. For example, PENDING with joinedVoCnt 2 gives isPending
                    // false. Outside the report flow, any PENDING status blocks the row.
                    val isPending = if (reportFlow){
                        organization.status == UserStatus.PENDING && organization.joinedPublicVoCnt == 0 && organization.joinedVoCnt == 0
                    }else{
                        organization.status == UserStatus.PENDING
                    }
                    if (isPending) {
                        // Listeners are reset on both branches because rows are recycled.
                        // Otherwise a row could keep the click handler of an earlier binding.
                        itemView.setOnClickListener(null)
                        itemView.organization_next_icon.setOnClickListener {
                            itemView.organization_next_icon.showPendingOrgToolTip()
                        }
                    } else {
                        itemView.setOnClickListener {
                            // absoluteAdapterPosition is read when the tap happens, not at bind
                            // time.
                            listener.onItemClick(
                                absoluteAdapterPosition, organization
                            )
                        }
                        itemView.organization_next_icon.setOnClickListener(null)
                    }
                    // The pending badge follows the raw status. So in the report flow, a pending
                    // organization with joined counts shows the badge but can still be tapped.
                    itemView.organization_avatar_pending.visibility =
                        if (organization.status == UserStatus.PENDING) View.VISIBLE else View.GONE
                    itemView.organization_next_icon.setImageResource(
                        if (isPending)
                            R.drawable.ic_icons_info_16
                        else R.drawable.ic_setting_arrow
                    )
                    // Blocked rows fade the avatar and title to 0.2 alpha.
                    itemView.organization_avatar.alpha = if (isPending) 0.2f else 1.0f
                    itemView.organization_title.alpha = if (!isPending) 1.0f else 0.2f
                }
            }

            companion object {

                fun newInstance(
                    parent: ViewGroup,
                    listener: OnItemClickListener<SimpleOrganization>
                ): OrganizationsListingViewHolder {
                    // Inflated with attachToRoot false, since the RecyclerView attaches the row
                    // itself.
                    return OrganizationsListingViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_organization_select,
                            parent,
                            false
                        ), listener
                    )
                }
            }
        }

    // Abstract, so callers such as the presenter supply onItemClick in an anonymous subclass.
    abstract class OrganizationsSelectListener : OnItemClickListener<SimpleOrganization>

}
