/*
 * Binds one SimpleOpportunity to a profile list row. It fills in the title, organization, images,
 * a pending-status icon and an expired marker. It also sets up a share button whose look and click
 * behavior depend on whether the opportunity is public and not expired. Row clicks and enabled
 * share clicks go to the adapter's listener, and each share click first posts an analytics event
 * on RxBus.
 */
package com.telvaro.tribu.ui.fragment.home.profile.opportunities.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.model.OpportunityStatus
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.showShareDisabledToolTip
import kotlinx.android.synthetic.main.profile_opportunity_list_item.view.*

class ProfileOpportunityItemViewHolder private constructor(
    view: View,
    private val listener: ProfileOpportunitiesAdapter.ProfileOpportunitiesEventListener
) : RecyclerView.ViewHolder(view) {

    fun setData(data: SimpleOpportunity?) {
        // Null data leaves the row as it was, including click listeners from an earlier bind of
        // this recycled view.
        data?.let { opportunity ->
            itemView.setOnClickListener {
                // The position is read when the click happens, not at bind time, so it follows
                // moves after binding.
                listener.onItemClick(absoluteAdapterPosition, opportunity)
            }

            itemView.vo_title.text = opportunity.name
            itemView.vo_org.text = opportunity.organization.name
            itemView.vo_icon.setUrl(opportunity.image, false)
            itemView.vo_org_icon.setUrl(ImageUrlProcessor.addTypeToUrl(opportunity.organization.image, 0), false)
            // The pending icon shows only when the user status code equals UserStatus.PENDING's.
            itemView.icon_vo_status.visibility = if (opportunity.status == UserStatus.PENDING.statusCode) VISIBLE else GONE
            itemView.vo_expired.visibility = if (opportunity.opportunityStatus == OpportunityStatus.EXPIRED) VISIBLE else GONE

            // For example, public but expired gives false, and private and active also gives
            // false.
            val isShareEnabled = opportunity.isPublic && opportunity.opportunityStatus != OpportunityStatus.EXPIRED
            itemView.vo_share.apply {
                visibility = VISIBLE
                setImageResource(if (isShareEnabled) R.drawable.ic_baseline_share_24_enabled else R.drawable.ic_baseline_share_24_dissabled)
                // This second assignment decides the visibility: expired rows hide the button. The
                // disabled icon is therefore only seen on private, non-expired rows.
                visibility = if (opportunity.opportunityStatus == OpportunityStatus.EXPIRED) GONE else VISIBLE
            }
            itemView.vo_share.setOnClickListener {
                // isShareEnabled is captured at bind time, so a status change needs a rebind to
                // take effect.
                if (isShareEnabled) {
                    RxBus.get().post(AnalyticsEvent("share_icon_uprofile", userId = ApplicationPreferences.currentProfileId, opportunityId = opportunity.id))
                    listener.onShareClick(opportunity = opportunity)
                } else {
                    // The disabled path logs a different event name and shows a tooltip instead of
                    // calling the listener.
                    RxBus.get().post(AnalyticsEvent("share_inactiveicon_uprofile", userId = ApplicationPreferences.currentProfileId, opportunityId = opportunity.id))
                    itemView.vo_share.showShareDisabledToolTip()
                }
            }
        }
    }

    companion object Companion {
        //region Static
        fun newInstance(parent: ViewGroup, listener: ProfileOpportunitiesAdapter.ProfileOpportunitiesEventListener): ProfileOpportunityItemViewHolder {
            // The row is inflated with attachToRoot false because RecyclerView attaches item views
            // itself.
            return ProfileOpportunityItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.profile_opportunity_list_item, parent, false),
                listener
            )
        }

        //endregion
    }
}
