/*
 * Shows organizations in a RecyclerView, one row each with an avatar, a name and a pending badge.
 * setData swaps in a new list and redraws every row. onCreateViewHolder builds rows through the
 * holder's factory and hands each one the listener given to the adapter. onBindViewHolder passes
 * the organization at a position to setOrganization, which fills the row and sends clicks to that
 * listener.
 */
package com.telvaro.tribu.ui.fragment.organization.listing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener
import kotlinx.android.synthetic.main.item_organization_listing.view.*

class OrganizationListingAdapter(
    private var organizationList: List<Organization> = emptyList(),
    private val eventsListener: OrganizationsListingListener
) :
    RecyclerView.Adapter<OrganizationListingAdapter.OrganizationsListingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationsListingViewHolder {
        return OrganizationsListingViewHolder.newInstance(parent, eventsListener)
    }

    override fun onBindViewHolder(holder: OrganizationsListingViewHolder, position: Int) {
        holder.setOrganization(organizationList[position])
    }

    override fun getItemCount(): Int {
        return organizationList.size
    }

    // A null list becomes an empty one, so getItemCount returns 0 and no row is bound. The whole
    // list is redrawn because no diff is computed.
    fun setData(newOrganizationList: List<Organization>?) {
        organizationList = newOrganizationList ?: emptyList()
        notifyDataSetChanged()
    }

    // Has no members of its own: callers subclass it to supply onItemClick, and the adapter hands
    // it to each holder as a plain OnItemClickListener.
    abstract class OrganizationsListingListener : OnItemClickListener<Organization>


    class OrganizationsListingViewHolder(itemView: View,
                                         private val listener: OnItemClickListener<Organization>) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun newInstance(parent: ViewGroup,
                            listener: OnItemClickListener<Organization>): OrganizationsListingViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_organization_listing,
                    parent,
                    false
                )
                return OrganizationsListingViewHolder(itemView, listener)
            }
        }

        /**
         * Does nothing for a null organization, so a reused row keeps whatever it showed before.
         */
        fun setOrganization(organization: Organization?) {
            organization?.let {
                // The image URL goes through ImageUrlProcessor.addTypeToUrl before the avatar view
                // loads it.
                itemView.organization_avatar.setUrl(ImageUrlProcessor.addTypeToUrl(organization.image, 0), false)
                itemView.organization_title.text = organization.name
                // The click listener is set again on every bind because holders are reused.
                // absoluteAdapterPosition is read when the click happens, so it gives the row's
                // position at that moment, not at bind time.
                itemView.setOnClickListener {
                    listener.onItemClick(absoluteAdapterPosition, organization)
                }
                // Pending organizations show the pending badge and are dimmed
                itemView.organization_avatar_pending.visibility = if (organization.status == UserStatus.PENDING) View.VISIBLE else View.GONE
                // Both alphas are set on every bind, so a recycled row that was pending does not
                // stay dimmed. For example, status PENDING gives 0.2f and any other status gives
                // 1f. The next line tests the opposite condition and gets the same result.
                itemView.organization_avatar.alpha = if (organization.status == UserStatus.PENDING) 0.2f else 1f
                itemView.organization_title.alpha = if (organization.status != UserStatus.PENDING) 1f else 0.2f
            }
        }
    }

}
