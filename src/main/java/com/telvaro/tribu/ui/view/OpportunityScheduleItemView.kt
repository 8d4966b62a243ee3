package com.telvaro.tribu.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.telvaro.general.R

/**
 * One row of an opportunity's schedule: the day (or "start"/"end") on the left and its times,
 * one range a line, on the right.
 */
class OpportunityScheduleItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(0, padding, 0, padding)
        View.inflate(context, R.layout.view_opportunity_schedule_item, this)
    }

    fun setDay(day: String) {
        findViewById<ExtendedTextView>(R.id.opportunity_schedule_item_title).text = day
    }

    fun setSchedule(schedule: String) {
        findViewById<ExtendedTextView>(R.id.opportunity_schedule_item_subtitle).text = schedule
    }
}
