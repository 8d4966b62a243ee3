/*
 * Shows a checkable list of organizations in a dialog, where some entries can be pending. getView
 * inflates each row once, caches its views in a holder kept in the tag, then rebinds the title,
 * check icon and highlight from the entry's isChecked. Pending entries then override this with
 * grey text and a pending icon that stays visible whether checked or not. update flips an entry in
 * place and calls notifyDataSetChanged. getAll and anySelected read the flags back in list order.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.telvaro.general.R
import com.telvaro.tribu.ui.view.ExtendedTextView

class OrganizationsDialogAdapter(context: Context, resource: Int, private val objects: List<OrganizationDialogEntry>) :
    ArrayAdapter<OrganizationDialogEntry>(context, resource, objects) {

    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var title: ExtendedTextView
        lateinit var isChecked: AppCompatImageView
        lateinit var itemView: View
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder

        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.filters_fragmnet_organization_list_item, parent, false).apply {
                    viewHolder = ViewHolder()

                    findViewById<ExtendedTextView>(R.id.inappropriate_post_reason_list_item_title)
                        .apply { viewHolder.title = this }

                    findViewById<AppCompatImageView>(R.id.inappropriate_post_reason_list_item_check)
                        .apply { viewHolder.isChecked = this }

                    findViewById<View>(R.id.inappropriate_post_reason_list_item)
                        .apply { viewHolder.itemView = this }
                    tag = viewHolder
                }
        } else {
            // Recycled row: reuse the holder stored in its tag
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        val title = viewHolder.title
        val isChecked = viewHolder.isChecked
        val itemView = viewHolder.itemView

        val filterDialogEntry = getItem(position)
        filterDialogEntry?.let {
            isChecked.visibility = if (it.isChecked) View.VISIBLE else View.GONE
            title.text = it.title

            itemView.setBackgroundResource(
                if (it.isChecked) R.color.inapproritate_post_selected_item_background else 0
            )

            // This runs after the check visibility is set, so the pending state wins. For example,
            // pending=true with isChecked=false still gives a VISIBLE icon.
            if (it.pending) {
                title.setTextColor(ContextCompat.getColor(title.context, R.color.pinkish_grey))
                isChecked.apply {
                    setImageResource(R.drawable.ic_icons_info_pending)
                    visibility = View.VISIBLE
                }
            } else {
                // Both branches set the text color and the image, because a recycled row may still
                // carry the pending styling of an earlier entry.
                title.setTextColor(ContextCompat.getColor(title.context, R.color.dark_grey))
                isChecked.setImageResource(R.drawable.field_check)
            }
        }

        return view
    }

    fun update(position: Int) {
        getItem(position)?.let {
            it.isChecked = !it.isChecked
            notifyDataSetChanged()
        }
    }

    fun getAll() = objects.map { it.isChecked }.toBooleanArray()

    fun anySelected() = getAll().any { it }
}
