/*
 * Binds one organization search result row. The row shows the full name, the category name as the
 * subtitle, and an avatar image. A tap on the row is reported to the given listener together with
 * the row's adapter position.
 */
package com.telvaro.tribu.ui.fragment.organization.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.ui.base.adapter.OnItemClickListener
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView

class SearchOrganizationItemViewHolder private constructor(
        view: View,
        private val listener: OnItemClickListener<Organization>) : RecyclerView.ViewHolder(view) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: OnItemClickListener<Organization>): SearchOrganizationItemViewHolder {
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.search_organization_fragment_search_list_item, parent, false)
            return SearchOrganizationItemViewHolder(view, listener)
        }
    }

    private val imageOrganization: AvatarImageView = view.findViewById(R.id.search_organization_fragment_search_list_image)
    private val titleOrganization: ExtendedTextView = view.findViewById(R.id.search_organization_fragment_search_list_title)
    private val subTitleOrganization: ExtendedTextView = view.findViewById(R.id.search_organization_fragment_search_list_subtitle)

    /**
     * A null organization leaves the row's views as they were from any earlier binding.
     */
    fun setOrganization(organization: Organization?) {
        organization?.also {
            // The click listener is set again on each bind, so it captures the organization
            // currently shown. The position is read when the tap happens, not when the row is
            // bound.
            itemView.setOnClickListener {
                listener.onItemClick(bindingAdapterPosition, organization)
            }
            titleOrganization.text = it.getFullName()
            // A missing or empty category sets an empty subtitle explicitly, so a recycled row
            // does not keep an earlier organization's category.
            if (organization.category?.name.isNullOrEmpty()) {
                subTitleOrganization.text = ""
            } else {
                subTitleOrganization.text = it.category?.name
            }
            imageOrganization.setUrl(ImageUrlProcessor.addTypeToUrl(
                    organization.image,
                    0),
                    false)
        }
    }
}
