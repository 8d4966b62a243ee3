package com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.R as TribuR
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.util.isLocationEnabled
import com.telvaro.tribu.ui.view.ExtendedTextView

/**
 * Single-choice list of addresses. selectedId marks the highlighted row and may match no row.
 */
class AddressesAdapter(
    private var dataSet: List<UserAddress>,
    private var selectedId: Int?,
    private val checkedChangeListener: (UserAddress) -> Unit,
    private val addAddressSelected: () -> Unit,
) : RecyclerView.Adapter<AddressesAdapter.ViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.address_row_item, viewGroup, false)

        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<AppCompatImageView>(TribuR.id.item_checked).visibility = View.GONE
        viewHolder.itemView.findViewById<ExtendedTextView>(TribuR.id.item_title).text = UserAddress.getNameForId(dataSet[viewHolder.absoluteAdapterPosition], viewHolder.itemView.context, true)
        // Unselected rows are reset to 0 to clear any highlight a recycled view still carries.
        viewHolder.itemView.setBackgroundResource(if (selectedId == dataSet[viewHolder.absoluteAdapterPosition].id) R.color.inapproritate_post_selected_item_background else 0)
        viewHolder.itemView.findViewById<AppCompatImageView>(TribuR.id.item_checked).visibility = if (selectedId == dataSet[viewHolder.absoluteAdapterPosition].id) View.VISIBLE else View.GONE
        // The position is read when the row is tapped, not when it is bound.
        viewHolder.itemView.setOnClickListener {
            if (viewHolder.absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val addressId = dataSet[viewHolder.absoluteAdapterPosition].id
            // Id -1 is the current-location entry. Any other address is selected right away.
            if (addressId != -1) {
                checkedChangeListener(dataSet[viewHolder.absoluteAdapterPosition])
                selectedId = dataSet[viewHolder.absoluteAdapterPosition].id
                // A full refresh is needed so the previously highlighted row loses its mark.
                notifyDataSetChanged()
                return@setOnClickListener
            }

            // The current-location entry is only selected when location is enabled
            checkedChangeListener(dataSet[viewHolder.absoluteAdapterPosition])
            // With location off, the listener still hears about the tap, but the selection stays
            // unchanged.
            if (isLocationEnabled(viewHolder.itemView.context)) {
                selectedId = dataSet[viewHolder.absoluteAdapterPosition].id
                notifyDataSetChanged()
            }
        }
    }



    private fun isLocationEnabled(context: Context):Boolean{
        return context.isLocationEnabled()
    }
    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = dataSet.size

    /**
     * Returns null when nothing is selected or the selected id is no longer in the list.
     */
    fun getSelectedAddress(): UserAddress? {
        return dataSet.find { it.id == selectedId }
    }
}
