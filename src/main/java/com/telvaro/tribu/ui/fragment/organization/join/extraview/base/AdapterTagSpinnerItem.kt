/*
 * An ArrayAdapter that makes a Spinner behave as a multi-select list. Selection state lives in
 * listState. The closed spinner shows the first item's text as a placeholder only while nothing is
 * selected. In the dropdown, selected rows show a check mark in bold. Tapping any row except
 * position 0 replaces listState with a copy in which that item's flag is flipped, calls
 * onSelectionUpdate and rebinds the rows. selectedList and selectedCount are recomputed from
 * listState on every read.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.util.TypefaceUtils
import com.telvaro.tribu.ui.view.ExtendedTextView

class AdapterTagSpinnerItem(context: Context?, resourceId: Int,
    private var listState: List<SelectionModel>, private var mySpinner: Spinner?,
    private val onSelectionUpdate: () -> Unit) :
    ArrayAdapter<SelectionModel>(context!!, resourceId, listState) {

    private var mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(this.context)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getClosedView(position, convertView, parent)
    }

    /**
     * Inflates a fresh view on each call and ignores convertView; the check icon is always hidden
     * here.
     */
    private fun getClosedView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = mInflater.inflate(R.layout.extra_multi_dropdown_item_view_layout, null, false)

        view.findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_item_view_title)
                .setTextColor(ContextCompat.getColor(context, R.color.dark_grey))

        view.findViewById<AppCompatImageView>(R.id.extra_multi_dropdown_item_view_check)
                .visibility = View.INVISIBLE

        // listState.first() requires a non-empty list. Once at least one item is selected, the
        // closed title is blank.
        if (selectedCount == 0) {
            view.findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_item_view_title)
                .text = listState.first().text
        } else {
            view.findViewById<ExtendedTextView>(R.id.extra_multi_dropdown_item_view_title)
                .text = ""
        }

        return view
    }

    private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var cView = convertView

        if (cView == null) {
            holder = ViewHolder()
            cView = mInflater.inflate(R.layout.extra_multi_dropdown_item_view_layout, null, false)

            holder.mTextView = cView.findViewById(R.id.extra_multi_dropdown_item_view_title)
            holder.mCheckView = cView.findViewById(R.id.extra_multi_dropdown_item_view_check)
            holder.itemContainer = cView.findViewById(R.id.extra_multi_dropdown_item_view_container)

            cView.tag = holder
        } else
            holder = cView.tag as ViewHolder

        // Position 0 is a non-selectable header row. Its listener and tag are cleared so that a
        // recycled view cannot keep the toggle behaviour from an earlier row.
        if (position == 0) {
            holder.mTextView?.text = listState[position].text
            holder.mTextView?.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
            holder.mCheckView?.visibility = View.INVISIBLE
            holder.mTextView?.setOnClickListener(null)
            holder.mTextView?.isClickable = false
            holder.mTextView?.tag = null

            return cView!!
        }

        holder.mTextView?.setTextColor(ContextCompat.getColor(context, R.color.marine))

        // Selected rows get a visible check and a bold typeface. Others get a hidden check and a
        // regular typeface. Both cases are set explicitly because views are recycled.
        if (listState[position].selected) {
            holder.mCheckView?.visibility = View.VISIBLE
            val typeface = context.resources.getInteger(R.integer.typeface_bold)
            TypefaceUtils.setTypeface(typeface, holder.mTextView!!)
        } else {
            holder.mCheckView?.visibility = View.INVISIBLE
            val typeface = context.resources.getInteger(R.integer.typeface_regular)
            TypefaceUtils.setTypeface(typeface, holder.mTextView!!)
        }

        holder.mTextView?.text = listState[position].text
        // The tag records the position bound to this view, so the listener reads the index it was
        // bound with.
        holder.mTextView?.tag = position
        holder.mTextView?.setOnClickListener { v ->
            mySpinner!!.performClick()

            val pos = v.tag as Int
            val newState = listState.toMutableList()
            // The item is replaced rather than mutated, keeping its text and id with the flag
            // flipped. For example, an unselected item with id 7 becomes selected, and 7 then
            // appears in selectedList.
            newState[pos] = SelectionModel(listState[position].text, listState[position].id,
                !listState[position].selected)
            listState = newState
            onSelectionUpdate.invoke()

            // Rebinding makes the check marks and typefaces reflect the new listState.
            notifyDataSetChanged()
        }

        return cView!!
    }

    val selectedCount: Int
        get() = selectedList.size

    val selectedList: List<Int>
        get() {
            // Keeps list order. With ids 5, 7 and 9 where 5 and 9 are selected, the result is [5,
            // 9]. Position 0 is included only if its flag was already set, since the UI cannot
            // toggle it.
            val arr = listState.filter { listState -> listState.selected }

            return arr.map { listState ->
                listState.id
            }.toList()
        }

    private inner class ViewHolder {
        var mTextView: ExtendedTextView? = null
        var mCheckView: AppCompatImageView? = null
        var itemContainer: View? = null
    }
}
