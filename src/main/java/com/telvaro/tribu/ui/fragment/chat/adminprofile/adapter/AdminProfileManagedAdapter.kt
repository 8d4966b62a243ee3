/*
 * Binds an admin's managed items into list rows. Each row shows an icon loaded with Glide and
 * circle-cropped, with a per-type drawable used on load error. It also shows the title and an
 * expired marker. Only organization and opportunity rows are clickable and pass their model to
 * itemClickListener. Group rows get their listener cleared.
 */
package com.telvaro.tribu.ui.fragment.chat.adminprofile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.core.model.AdminManagesAdapterModel
import com.telvaro.tribu.core.model.OpportunityStatus
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.ui.view.ExtendedTextView

class AdminProfileManagedAdapter(
    private var dataSet: List<AdminManagesAdapterModel>,
    private val itemClickListener: (AdminManagesAdapterModel) -> Unit
) :
    RecyclerView.Adapter<AdminProfileManagedAdapter.ViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder so binding does not search again. The inflated
         * layout must contain these ids, or creating the holder fails on the non-null properties.
         */
        val icon: AppCompatImageView = itemView.findViewById(com.telvaro.tribu.R.id.manages_icon)
        val title: ExtendedTextView = itemView.findViewById(com.telvaro.tribu.R.id.manages_title)
        val expired: View = itemView.findViewById(com.telvaro.tribu.R.id.vo_expired)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.chat_admin_profile_manages_list_item, viewGroup, false)

        // viewType is ignored, so every type uses the same row layout.
        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        GlideApp.with(viewHolder.icon).load(dataSet[position].image)
            .error(
                when (dataSet[position].type) {
                    AdminManagesAdapterModel.ManagesAdapterType.ORGANIZATION -> {
                        R.drawable.ic_chat_org_image
                    }
                    AdminManagesAdapterModel.ManagesAdapterType.OPPORTUNITY -> {
                        R.drawable.ic_chat_vo_image
                    }
                    AdminManagesAdapterModel.ManagesAdapterType.GROUP -> {
                        R.drawable.ic_chat_group_image
                    }
                }
            )
            .circleCrop()
            .into(viewHolder.icon)

        viewHolder.title.text = dataSet[position].title

        // Rows are recycled, so the else branch removes any listener a group row inherited from an
        // earlier organization or opportunity row.
        if (dataSet[position].type == AdminManagesAdapterModel.ManagesAdapterType.OPPORTUNITY
            || dataSet[position].type == AdminManagesAdapterModel.ManagesAdapterType.ORGANIZATION
        ) viewHolder.itemView.findViewById<ConstraintLayout>(com.telvaro.tribu.R.id.manages_itemview).setOnClickListener {
            itemClickListener(dataSet[position])
        } else {
            viewHolder.itemView.findViewById<ConstraintLayout>(com.telvaro.tribu.R.id.manages_itemview).setOnClickListener(null)
        }

        // Visibility is set in both cases for the same recycling reason. An opportunity whose
        // status equals the EXPIRED status code shows the marker, and every other row hides it.
        viewHolder.expired.visibility =
            if (dataSet[position].type == AdminManagesAdapterModel.ManagesAdapterType.OPPORTUNITY &&
                dataSet[position].status == OpportunityStatus.EXPIRED.statusCode
            ) View.VISIBLE else View.GONE

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = dataSet.size

}
