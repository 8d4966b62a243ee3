/*
 * Shows search opportunities as cards in a RecyclerView inside the map's bottom sheet.
 * onCreateViewHolder inflates one card layout per holder. onBindViewHolder passes the item at that
 * position and the two callbacks to ViewHolder.bind, which fills in the image, title,
 * organisation, address, pending badge, spot count and distance. Card taps call clickListener;
 * share taps post an analytics event through RxBus and then either show the disabled-share tooltip
 * or call shareListener. The items list is only read here, so getItemCount follows its size.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.map.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.showShareDisabledToolTip
import com.telvaro.tribu.ui.view.ExtendedTextView

/**
 * The two callbacks are kept for the adapter's whole life and passed into every bind; the adapter
 * does no navigation or sharing itself.
 */
class MapBottomSheetAdapter(
    private val items: List<OpportunitySearchModel>,
    private val clickListener: (opportunity: BaseOpportunityModel) -> Unit,
    private val shareListener: (opportunity: BaseOpportunityModel) -> Unit
) : RecyclerView.Adapter<MapBottomSheetAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.map_bottom_sheet_pager_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position must be below items.size, which is the count getItemCount reports.
        holder.bind(items[position], clickListener, shareListener)
    }

    /**
     * Looks up each view by id on every bind instead of caching references. Every visibility is
     * set in both branches, so a recycled card never keeps the previous item's state.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            opportunity: OpportunitySearchModel,
            listener: (opportunity: BaseOpportunityModel) -> Unit,
            shareListener: (opportunity: OpportunitySearchModel) -> Unit
        ) {
            /** Display info using Glide **/
            GlideApp.with(itemView.findViewById<AppCompatImageView>(id.map_bottom_sheet_image))
                .load(opportunity.image)
                .transform(CenterCrop(), RoundedCorners(convertDpToPixel(4f)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_vo_background)
                .into(itemView.findViewById<AppCompatImageView>(id.map_bottom_sheet_image))

            // The pending badge appears only when userPending is true.
            itemView.findViewById<LinearLayoutCompat>(id.opportunity_pending).visibility =
                if (opportunity.userPending) View.VISIBLE else View.GONE
            itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_title).text =
                opportunity.name
            // A missing parent organisation or location shows as empty text.
            itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_subtitle).text =
                opportunity.parentOrganization?.name ?: ""
            itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_address).text =
                opportunity.location ?: ""

            // publicType is nullable, so the enabled icon is used only when it is exactly true;
            // false and null both get the disabled icon.
            if(opportunity.publicType == true){
                itemView.findViewById<AppCompatImageView>(id.map_bottom_sheet_share).setImageResource(R.drawable.ic_baseline_share_24_enabled)
            }else{
                itemView.findViewById<AppCompatImageView>(id.map_bottom_sheet_share).setImageResource(R.drawable.ic_baseline_share_24_dissabled)
            }

            itemView.findViewById<AppCompatImageView>(id.map_bottom_sheet_share)
                .setOnClickListener {
                    if(opportunity.publicType == false) {
                        // For a private opportunity, logs the inactive-icon event with the current
                        // profile id and shows the tooltip instead of sharing.
                        RxBus.get().post(
                            AnalyticsEvent(
                                "share_inactiveicon_mapview",
                                userId = ApplicationPreferences.currentProfileId,
                                opportunityId = opportunity.id
                            )
                        )
                        itemView.findViewById<AppCompatImageView>(id.map_bottom_sheet_share).showShareDisabledToolTip()
                    } else {
                        // Any other case logs the active share event first and then hands the
                        // opportunity to shareListener.
                        RxBus.get().post(
                            AnalyticsEvent(
                                "share_icon_mapview",
                                userId = ApplicationPreferences.currentProfileId,
                                opportunityId = opportunity.id
                            )
                        )
                        shareListener(opportunity)
                    }
                }

            // A value of -1, like null, hides the spot count. Any other value, zero included, is
            // shown; for example, 3 fills the spots-left string with 3.
            if(opportunity.availablePositions != null && opportunity.availablePositions != -1) {
                itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_spots).visibility =
                    View.VISIBLE
                itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_spots).text =
                    itemView.resources.getString(
                        R.string.opportunity_seach_spots_left_message,
                        opportunity.availablePositions
                    )
            }
            else
                itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_spots).visibility =
                    View.GONE

            /** Distance **/
            if (opportunity.distance > 0) {
                // A zero or negative distance hides the label; otherwise one of three strings is
                // chosen by size.
                itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).visibility =
                    View.VISIBLE
                when {
                    // Values below 1 are multiplied by 1000 for the _m string; for example, 0.35
                    // becomes 350.
                    opportunity.distance < 1 -> {
                        itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).text =
                            itemView.resources.getString(
                                R.string.opportunities_distance_m,
                                (opportunity.distance * 1000)
                            )
                    }
                    // Values of 100 and above use the over-100 string, for example 250.0. Values
                    // from 1 up to just below 100, such as 12.4, fall to the else branch.
                    opportunity.distance >= 100 -> {
                        itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).text =
                            itemView.context.getString(
                                R.string.opportunities_distance_km_over_100,
                                opportunity.distance
                            )
                    }
                    else -> {
                        itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).text =
                            itemView.context.getString(
                                R.string.opportunities_distance_km,
                                opportunity.distance
                            )
                    }
                }
            } else
                itemView.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).visibility = View.GONE

            /** Listeners **/
            itemView.findViewById<ConstraintLayout>(id.map_bottom_sheet_view).setOnClickListener {
                // A tap anywhere on the card's root view calls listener with this opportunity.
                listener(opportunity)
            }
        }
    }
}
