/*
 * Shows a weekly grid of days, each row with morning, noon and evening checkboxes, backed by a
 * mutable list of DayTimeFilterModel entries. Construction fills an empty list with seven
 * unchecked days and rotates the order by default locale. Each checkbox writes straight into its
 * entry and calls checkedChangeListener. anyChecked, clearAll and getData work on that same list.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.filter.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.R as TribuR
import com.telvaro.tribu.core.model.DayTimeFilterModel
import com.telvaro.tribu.ui.view.ExtendedTextView
import java.util.Locale

class DateTimeAdapter(
    private var dataSet: MutableList<DayTimeFilterModel>,
    private val checkedChangeListener: () -> Unit,
) : RecyclerView.Adapter<DateTimeAdapter.ViewHolder>() {
    init {
        // An empty list is filled in place with dayNum 1 to 7 and all slots off, so the caller's
        // list object gains these entries too.
        if (dataSet.isEmpty()) {
            for (i in 1..7) {
                dataSet.add(DayTimeFilterModel(i, false, false, false))
            }
        }
        // Reorder the days depending on whether the locale is Hebrew
        if (Locale.getDefault() == Locale("he")) {
            // Only a default locale equal to plain Locale("he") matches; one with a country
            // differs. A list starting at dayNum 1 has its last entry moved to the front, so 1..7
            // becomes 7,1,2,...,6.
            if (dataSet.first().dayNum == 1) {
                val sunday = dataSet.last()
                dataSet.removeLast()
                dataSet.add(0, sunday)
            }
        } else {
            // Reverses that rotation: 7,1,...,6 goes back to 1..7, and a list already starting at
            // 1 is left alone.
            if (dataSet.first().dayNum != 1) {
                val sunday = dataSet[0]
                dataSet.removeAt(0)
                dataSet.add(sunday)
            }
        }
    }
    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val morning: CheckBox = view.findViewById(TribuR.id.morning_checkbox)
        val noon: CheckBox = view.findViewById(TribuR.id.noon_checkbox)
        val evening: CheckBox = view.findViewById(TribuR.id.evening_checkbox)
        val dayOfWeek: ExtendedTextView = view.findViewById(TribuR.id.day_of_week)
        val row: View = view.findViewById(TribuR.id.day_of_week_row)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.time_table_row_layout, viewGroup, false)

        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Even positions get the parsed colour and odd ones white, giving alternating row
        // backgrounds.
        if (position % 2 == 0)
            viewHolder.row.setBackgroundColor(Color.parseColor("#0D3a3a3a"))
        else
            viewHolder.row.setBackgroundColor(Color.WHITE)
        val item = dataSet[position]

        // Listeners are set before the checked states below, so a recycled view's old listeners
        // never receive them. Each box whose state changes writes the same value back and calls
        // checkedChangeListener.
        viewHolder.morning.setOnCheckedChangeListener { compoundButton, b ->
            dataSet[position].morning = b
            checkedChangeListener()
        }
        viewHolder.noon.setOnCheckedChangeListener { compoundButton, b ->
            dataSet[position].noon = b
            checkedChangeListener()
        }
        viewHolder.evening.setOnCheckedChangeListener { compoundButton, b ->
            dataSet[position].evening = b
            checkedChangeListener()
        }
        viewHolder.dayOfWeek.text = item.displayName
        viewHolder.morning.isChecked = item.morning
        viewHolder.noon.isChecked = item.noon
        viewHolder.evening.isChecked = item.evening

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = dataSet.size
    /**
     * True as soon as any day has any of its three slots checked.
     */
    fun anyChecked():Boolean{
        if(dataSet.isEmpty()) return false
        dataSet.forEach {
            if(it.evening || it.morning || it.noon){
                return true
            }
        }
        return false
    }
    fun clearAll() {
        dataSet.forEach {
            it.evening = false
            it.morning = false
            it.noon = false
        }
        // Rebinds every row so the visible checkboxes show the cleared state, then notifies the
        // listener once.
        notifyItemRangeChanged(0,dataSet.size)
        checkedChangeListener()
    }

    /**
     * Returns the adapter's own list rather than a copy, so later checkbox changes show through
     * it.
     */
    fun getData(): List<DayTimeFilterModel> {
        return dataSet
    }


}
