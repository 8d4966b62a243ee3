/*
 * Shows a list of inappropriate-post reasons, each row a title plus a check icon and highlighted
 * background when its model is selected. Callers toggle rows through update, which flips the
 * model's isSelected flag (clearing all others first when singleSelect is set) and redraws the
 * list. getAllSelected and anySelected then read those same flags from objects.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import com.telvaro.general.R
import com.telvaro.tribu.ui.view.ExtendedTextView

class InappropriateAdapter(
    context: Context,
    resource: Int,
    private val objects: List<InappropriateModel>,
    private val singleSelect: Boolean = false,
) :
    ArrayAdapter<InappropriateModel>(context, resource, objects) {

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private inner class ViewHolder {
        lateinit var title: ExtendedTextView
        lateinit var isChecked: AppCompatImageView
        lateinit var itemView: View
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var v = convertView

        val viewHolder: ViewHolder
        // Only a fresh row is inflated and given a new holder; a recycled convertView already
        // carries its holder in the tag.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.inappropriate_post_reason_list_item, parent, false)

            viewHolder = ViewHolder().apply {
                this.title = v.findViewById<View>(R.id.inappropriate_post_reason_list_item_title) as ExtendedTextView
                this.isChecked = v.findViewById<View>(R.id.inappropriate_post_reason_list_item_check) as AppCompatImageView
                this.itemView = v.findViewById<View>(R.id.inappropriate_post_reason_list_item) as View

            }
            v.tag = viewHolder
        } else {
            viewHolder = v.tag as ViewHolder
        }

        val title = viewHolder.title
        val isChecked = viewHolder.isChecked
        val itemView = viewHolder.itemView

        val model = getItem(position)
        if(model != null){
            isChecked.visibility = if(model.isSelected) View.VISIBLE else View.GONE
            title.text = model.name
            // A resource id of 0 removes the background, so a recycled row that was selected
            // before loses its highlight.
            itemView.setBackgroundResource(if(model.isSelected) R.color.inapproritate_post_selected_item_background else 0)
        }
        return v!!
    }

    fun update(position: Int) {
        // In single-select mode, tapping the row that is already selected leaves it selected: it
        // is cleared here, then toggled back to true below.
        if(singleSelect)objects.forEach { it.isSelected = false }
        val model = getItem(position)
        if(model != null){
            model.isSelected = !model.isSelected
            notifyDataSetChanged()
        }

    }

    fun getAllSelected(): List<InappropriateModel> {
        return objects.filter { it.isSelected }
    }

    fun anySelected(): Boolean {
        return getAllSelected().isNotEmpty()
    }

}
