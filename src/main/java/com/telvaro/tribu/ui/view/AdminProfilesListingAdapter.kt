/*
 * Lists AdminProfileModel entries with each name and avatar. An admin label and a chat icon are
 * switched on or off once for the whole list. Tapping a row passes the whole model to
 * profileClickListener, while tapping the chat icon passes only the model's id to
 * chatClickListener.
 */
package com.telvaro.tribu.ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R as GeneralR
import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.AdminProfileModel

class AdminProfilesListingAdapter(
    private val dataSet: List<AdminProfileModel>,
    private val showAdminLabel: Boolean,
    private val showChatLabel: Boolean,
    private val profileClickListener: (AdminProfileModel) -> Unit,
    private val chatClickListener: (Int) -> Unit
) :
    RecyclerView.Adapter<AdminProfilesListingAdapter.ViewHolder>() {

    /**
     * Finds the row's views once when the holder is created, so binding only sets their values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val name = view.findViewById<ExtendedTextView>(R.id.managed_by_admin_name)
        val photo = view.findViewById<AvatarImageView>(R.id.managed_by_admin_photo)
        val chatIcon = view.findViewById<AppCompatImageView>(R.id.managed_by_start_chat)
        val adminLabel = view.findViewById<ExtendedTextView>(R.id.managed_by_admin_label)
        val item = view.findViewById<ConstraintLayout>(R.id.managed_by_admin_itemview)
        val divider = view.findViewById<View>(R.id.managed_by_divider)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(viewGroup.context).inflate(GeneralR.layout.managed_by_list_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Both listeners capture the position passed at bind time and look up dataSet with it when
        // tapped.
        viewHolder.chatIcon.setOnClickListener { chatClickListener(dataSet[position].id) }
        viewHolder.item.setOnClickListener { profileClickListener(dataSet[position]) }
        viewHolder.name.text = dataSet[position].fullName
        // isAdmin is always true here, so a missing or failed image falls back to the admin
        // drawable.
        viewHolder.photo.setUrl(dataSet[position].image, isAdmin = true)
        viewHolder.adminLabel.visibility = if (showAdminLabel) View.VISIBLE else View.GONE
        viewHolder.chatIcon.visibility = if(showChatLabel) View.VISIBLE else View.GONE
        // Only the last row hides its divider. With three items, rows 0 and 1 show it and row 2
        // does not.
        viewHolder.divider.visibility = if(position == dataSet.size - 1) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
