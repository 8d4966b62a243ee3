/*
 * Binds organization statistics into a paged RecyclerView list built on DataEndlessAdapter, which
 * gets its items from the given data provider and reports loading events to the listener. Each row
 * shows the organization's name and avatar, its approved, pending and goal hours, and a pluralized
 * count of opportunities. An hour row is hidden when its value is exactly zero. The footer's retry
 * button calls forceLoad to fetch again. Row clicks go to the same listener's onItemClick with the
 * position and the item.
 */
package com.telvaro.tribu.ui.fragment.dashboard.organiztion.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.OrganizationStat
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider

class OrganizationsStatsAdapter(
    private val dataProvider: IDataEndlessAdapterDataProvider<OrganizationStat>,
    private val eventsListener: OrganizationsReportsListener
) :
    DataEndlessAdapter<OrganizationsStatsAdapter.OrganizationsReportsViewHolder, MoreViewHolder, OrganizationStat>(10, 10) {

    override fun getDataProvider() = dataProvider

    override fun getEventsListener() = eventsListener

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int) =
        OrganizationsReportsViewHolder.newInstance(parent)

    override fun onCreateMoreViewHolder(parent: ViewGroup) =
        MoreViewHolder.newInstance(parent, object : AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                forceLoad()
            }
        })

    class OrganizationsReportsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {

            /**
             * Inflates item_organization_stat without attaching it to the parent, because
             * RecyclerView attaches the row itself.
             */
            fun newInstance(parent: ViewGroup): OrganizationsReportsViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_organization_stat, parent, false)
                return OrganizationsReportsViewHolder(view)
            }

        }
    }

    @Suppress("NAME_SHADOWING")
    override fun onBindDataViewHolder(holder: OrganizationsReportsViewHolder, position: Int) {
        val view = holder.itemView
        // The click handler looks up the item again when tapped, and does nothing if there is no
        // item at that position.
        view.setOnClickListener {
            getDataItem(position)?.let {
                eventsListener.onItemClick(position, it)
            }
        }

        // A row is hidden only when its value is exactly 0.0f. A missing item compares as null and
        // leaves the row visible.
        view.findViewById<LinearLayout>(R.id.dashboard_approved_view).visibility =
            if (getDataItem(position)?.approvedHours == 0.0f) GONE else VISIBLE
        view.findViewById<LinearLayout>(R.id.dashboard_pending_view).visibility =
            if (getDataItem(position)?.pendingHours == 0.0f) GONE else VISIBLE
        view.findViewById<LinearLayout>(R.id.dashboard_required_view).visibility =
            if (getDataItem(position)?.goalHours == 0.0f) GONE else VISIBLE

        val resources = holder.itemView.resources

        val approved = getDataItem(position)?.approvedHours

        // Values below one hour are shown as half an hour
        val approvedHours: Number = if (approved!! < 1f) {
            0.5
        } else {
            // Values of one or more are truncated, not rounded, so 3.7 hours shows as 3. The !!
            // calls require an item at this position.
            getDataItem(position)?.approvedHours!!.toInt()
        }

        val pending = getDataItem(position)?.pendingHours
        // Pending hours follow the same rule: 0.4 shows as 0.5 and 2.9 shows as 2.
        val pendingHours: Number = if (pending!! < 1f) {
            0.5
        } else {
            getDataItem(position)?.pendingHours!!.toInt()
        }

        val goal = getDataItem(position)?.goalHours

        val goalHours: Number = if (goal!! < 1f) {
            0.5
        } else {
            getDataItem(position)?.goalHours!!.toInt()
        }

        // Each label joins the localized string with the number. A Double prints with a decimal
        // and an Int without one, giving "<label>: 0.5" or "<label>: 3".
        view.findViewById<ExtendedTextView>(R.id.dashboard_approved_hours).text =
            resources.getString(R.string.dashboard_approved_hours) + ": ${approvedHours}"
        view.findViewById<ExtendedTextView>(R.id.dashboard_pending_hours).text =
            resources.getString(R.string.dashboard_pending_hours) + ": ${pendingHours}"
        view.findViewById<ExtendedTextView>(R.id.dashboard_required_hours).text =
            resources.getString(R.string.dashboard_required_hours) + ": ${goalHours}"

        view.findViewById<ExtendedTextView>(R.id.dashboard_title)
            .text = getDataItem(position)?.organization?.name
        // The image URL is passed through ImageUrlProcessor.addTypeToUrl with 0 before loading,
        // and false is passed to setUrl as given.
        view.findViewById<AvatarImageView>(R.id.dashboard_avatar)
            .setUrl(ImageUrlProcessor.addTypeToUrl(getDataItem(position)?.organization?.image, 0), false)


        val opportunitiesCount =  getDataItem(position)?.opportunitiesCount
        with(view.findViewById<ExtendedTextView>(R.id.dashboard_subtitle)) {
            // The subtitle is hidden only for a count of exactly 0. A null count keeps it visible
            // and falls back to 0 for both the plural choice and the formatted number.
            visibility = if (opportunitiesCount == 0) GONE else VISIBLE
            text = resources.getQuantityString(
                R.plurals.user_achievements_joined_opportunities_label,
                opportunitiesCount ?: 0,
                (opportunitiesCount ?: 0)
            )
        }
    }

    /**
     * Callers subclass this to receive both the endless adapter's loading events and item clicks
     * through one object.
     */
    abstract class OrganizationsReportsListener : DataEndlessAdapterEventsListener(),
        OnItemClickListener<OrganizationStat>
}
