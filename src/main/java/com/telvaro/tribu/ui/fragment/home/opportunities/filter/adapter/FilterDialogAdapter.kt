/*
 * Shows a checkable list of filter entries in a dialog and tracks which ones are selected. getView
 * inflates each row once and caches its title, check icon and row view in a holder kept in the
 * row's tag. It then shows the icon and highlight only for checked entries. update and
 * clearSelection change the shared entry objects in place and call notifyDataSetChanged so the
 * rows rebind. getAll and anySelected read the same entries back as flags.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import com.telvaro.general.R
import com.telvaro.tribu.ui.view.ExtendedTextView

class FilterDialogAdapter(context: Context, resource: Int, private val objects: List<FilterDialogEntry>) :
    ArrayAdapter<FilterDialogEntry>(context, resource, objects) {

    /**
     * Holds a row's child views so that recycled rows skip findViewById. It is stored in the row
     * view's tag.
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
                .inflate(R.layout.inappropriate_post_reason_list_item, parent, false).apply {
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
            // GONE rather than INVISIBLE, so an unchecked row keeps no space for the icon.
            isChecked.visibility = if (it.isChecked) View.VISIBLE else View.GONE
            title.text = it.title

            // Resource 0 clears the background, so a recycled row that was highlighted loses its
            // highlight.
            itemView.setBackgroundResource(
                if (it.isChecked) R.color.inapproritate_post_selected_item_background else 0
            )
        }

        return view
    }

    fun update(position: Int) {
        getItem(position)?.let {
            it.isChecked = !it.isChecked
            notifyDataSetChanged()
        }
    }

    fun clearSelection() = objects.forEachIndexed { index, _ ->
        getItem(index)?.isChecked = false

        notifyDataSetChanged()
    }

    /**
     * Gives one flag per entry, in list order. For example, entries [A unchecked, B checked] give
     * [false, true].
     */
    fun getAll() = objects.map { it.isChecked }.toBooleanArray()

    fun anySelected() = getAll().any { it }
}
