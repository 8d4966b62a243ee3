/*
 * Binds attendance reports into a paging RecyclerView list, with a footer holder whose retry
 * button calls forceLoad. Each row parses its report's date and shows a month header in the "MMM,
 * yyyy" pattern on the first row. A header also appears whenever the month or year differs from
 * the row before. Row actions go to an EventsListener subclass, and reset empties the items before
 * forcing a fresh load.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapter
import com.telvaro.tribu.ui.view.adapter.DataEndlessAdapterEventsListener
import com.telvaro.tribu.ui.view.adapter.MoreViewHolder
import com.telvaro.tribu.ui.view.adapter.base.AbsMoreViewHolder
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import org.joda.time.LocalDate
import java.util.Locale

class EventsAdapter(private val dataProvider: IDataEndlessAdapterDataProvider<AttendanceReport>,
                    private val eventsListener: EventsListener) : DataEndlessAdapter<RecyclerView.ViewHolder, MoreViewHolder, AttendanceReport>(
        20,
        20) {


    override fun getDataProvider(): IDataEndlessAdapterDataProvider<AttendanceReport> {
        return dataProvider
    }

    override fun getEventsListener(): EventsListener {
        return eventsListener
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return EventsViewHolder.newInstance(parent)
    }

    override fun onCreateMoreViewHolder(parent: ViewGroup): MoreViewHolder {
        return MoreViewHolder.newInstance(parent, object :
                AbsMoreViewHolder.AbsMoreViewHolderEventListener {
            override fun onTryAgainClick() {
                // Retry calls forceLoad() with no argument, unlike reset, which passes true after
                // clearing the items.
                forceLoad()
            }
        })
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EventsViewHolder) {
            val eventsViewHolder = holder as EventsViewHolder
            val data = getDataItem(position)
            // Holders are recycled, so the header is hidden first; otherwise a holder that showed
            // a header at an earlier position would keep it.
            eventsViewHolder.showHeader(false, null)

            val displayMonth = EventsDateFormatProvider.sdfDate.parse(data?.date ?: "");

            // The title comes from the current item's date in the default locale; a March date in
            // English gives "Mar," followed by the four-digit year.
            val headerTitle = LocalDate(displayMonth).toString("MMM, yyyy", Locale.getDefault())
            if (position == 0) {
                eventsViewHolder.showHeader(true, headerTitle)
            }

            // A month header is shown whenever the month differs from the previous item's
            if (position > 0){
                val itemCount = items?.data?.size
                // This check keeps the current position within the loaded data, which also places
                // position-1 within it.
                if (itemCount != null && itemCount > position) {
                    val date = LocalDate(EventsDateFormatProvider.sdfDate.parse(data?.date
                            ?: ""))
                    val prevDate = LocalDate(EventsDateFormatProvider.sdfDate.parse(getDataItem(position-1)?.date
                            ?: ""))
                    // Both fields are compared: December followed by January differs in month, and
                    // the same month in different years differs in year.
                    if (prevDate.monthOfYear != date.monthOfYear || prevDate.year != date.year){
                        eventsViewHolder.showHeader(true, headerTitle)
                    }
                }
            }
            // The listener is handed to each row so its buttons can call onEditClick,
            // onApproveClick or onDeleteClick.
            eventsViewHolder.setData(data, getEventsListener())
        }
    }

    /**
     * Subclasses receive the endless-adapter events plus the three row actions.
     */
    abstract class EventsListener : DataEndlessAdapterEventsListener() {
        abstract fun onEditClick(attendanceReport: AttendanceReport)
        abstract fun onApproveClick(attendanceReport: AttendanceReport)
        abstract fun onDeleteClick(attendanceReport: AttendanceReport)
    }

    fun reset() {
        // Items are dropped first, so the rows shown after reset come only from the forced load.
        setItems(null)
        forceLoad(true)
    }


}
