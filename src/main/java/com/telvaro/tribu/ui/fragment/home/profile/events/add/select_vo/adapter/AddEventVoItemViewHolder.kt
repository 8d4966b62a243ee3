/*
 * Row holder for the opportunity picker. newInstance inflates item_add_event_vo. setOpportunity
 * fills in the opportunity's title and image and its organization's name and image, then sets a
 * click handler that reports the row's position along with the opportunity.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener

import kotlinx.android.synthetic.main.item_add_event_vo.view.*

class AddEventVoItemViewHolder private constructor(
    view: View,
    private val listener: OnItemClickListener<SimpleOpportunity>
) :
    RecyclerView.ViewHolder(view) {

    fun setOpportunity(opportunity: SimpleOpportunity?) {
        // For a null opportunity, no field or click handler is touched, so a recycled holder keeps
        // what it showed before.
        if (opportunity != null) {
            // absoluteAdapterPosition is read when the click happens, not at bind time, so it
            // reflects later moves; it is RecyclerView.NO_POSITION if the holder is being removed.
            itemView.setOnClickListener { listener.onItemClick(absoluteAdapterPosition, opportunity) }
            itemView.vo_title.text = opportunity.name
            itemView.vo_icon.setUrl(opportunity.image, false)
            itemView.vo_org.text = opportunity.organization.name
            itemView.vo_org_icon.setUrl(opportunity.organization.image, false)
        }
    }

    companion object {
        fun newInstance(
            parent: ViewGroup,
            listener: OnItemClickListener<SimpleOpportunity>
        ): AddEventVoItemViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself; parent is still
            // passed so the layout params are resolved.
            return AddEventVoItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_add_event_vo,
                    parent,
                    false
                ),
                listener
            )
        }
    }
}
