/*
 * Shows an opportunity's weekly schedule and lets the user add one chosen slot to the device
 * calendar as a weekly repeating event. onViewCreated reads the fragment arguments, builds a time
 * formatter for the device's 12/24-hour setting and turns the schedule into weekday labels mapped
 * to "start - end" strings for the view. On add, it checks calendar permission, records the last
 * calendar event id and launches the calendar insert screen. onActivityResult compares that id
 * again to decide whether an event was saved. The selected slot text is parsed back with the same
 * formatter, so display and parsing must stay in step.
 */
package com.telvaro.tribu.ui.fragment.opportunity.calendar

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.text.format.DateFormat
import android.widget.Toast
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.util.checkCalendarPermission
import com.telvaro.tribu.core.util.getNormalizedSchedule
import com.telvaro.tribu.core.util.getOpportunityShareLink
import com.telvaro.tribu.core.util.getTimeZoneOffsetForUser
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable
import java.text.DateFormatSymbols
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

@Suppress("unused", "DEPRECATION")
class AddToCalendarOpportunityPresenter(disposable: CompositeDisposable)
    : BaseFragmentPresenter<AddToCalendarOpportunityView, AddToCalendarOpportunityRouter>(disposable),
        IAddToCalendarOpportunityPresenter {

    /**
     * Set from arguments in onViewCreated, which must run before any add click uses it.
     */
    lateinit var opportunity: BaseOpportunityModel
    /**
     * Filled by an asynchronous callback; while it is still empty the event description carries no
     * link.
     */
    private var shareLink: String = ""
    private var fromJoinedScreen: Boolean = false
    private lateinit var formatAmPm: String
    private lateinit var hourFormat: String

    private lateinit var timeFormatter: DateTimeFormatter
    /**
     * Snapshot taken just before launching the calendar; -1 means no event row was found.
     */
    private var lastEventId: Long = -1
    private lateinit var voTimeZone: DateTimeZone
    private lateinit var voTimeZoneOffsetPairForUser: Pair<Int, Int>

    override fun onViewCreated() {
        super.onViewCreated()
        addSubscription(view?.onBackClick()?.subscribe { doBackPress() })
        addSubscription(view?.onAddClick()?.subscribe { addVoToCalendar() })
        // In 12-hour mode the pattern becomes "hh:mm a" (e.g. "02:30 PM"); otherwise it is "HH:mm"
        // ("14:30"). Locale.US keeps AM/PM in English so parsing matches printing.
        formatAmPm = if (!DateFormat.is24HourFormat(context)) " a" else ""
        hourFormat = if (!DateFormat.is24HourFormat(context)) "hh" else "HH"
        timeFormatter = DateTimeFormat.forPattern("$hourFormat:mm$formatAmPm")
                .withLocale(Locale.US)
        opportunity = arguments.getParcelable("OPPORTUNITY")!!
        fromJoinedScreen = arguments.getBoolean("FROM_JOINED")

        getOpportunityShareLink(context, SimpleOpportunity(opportunity.id, opportunity.name, opportunity.description
                ?: String(), opportunity.image), {
            shareLink = it
        })

        // US short weekday names, indexed 1 (Sun) to 7 (Sat), with an empty entry at 0; each
        // schedule day must title-case to one of these names.
        val vTimeFormatters = java.text.DateFormatSymbols(Locale.US).shortWeekdays

        timeFormatter = DateTimeFormat.forPattern("$hourFormat:mm$formatAmPm")
                .withLocale(Locale.US)

        // Schedule times arrive as "HH:mm:ss", e.g. "14:30:00".
        val timeZoneFormatter = DateTimeFormat.forPattern("HH:mm:ss")

        voTimeZone = DateTimeZone.forID(opportunity.timeZoneName)
        voTimeZoneOffsetPairForUser = voTimeZone.getTimeZoneOffsetForUser(DateTime.now())


        //add days
        val daysMap = mutableMapOf<String, MutableList<String>>()
        getNormalizedSchedule(opportunity.schedule!!, voTimeZoneOffsetPairForUser).forEach {
            val oldFormatDay = it.day.replaceFirstChar { i -> if (i.isLowerCase()) i.titlecase(Locale.US) else i.toString() }
            val index = vTimeFormatters.indexOf(oldFormatDay)
            // The same index into default-locale full names gives the shown label, e.g. "Mon" → 2
            // → "Monday".
            val dayOfWeek = DateFormatSymbols().weekdays[index]
                    .replaceFirstChar { i -> if (i.isLowerCase()) i.titlecase(Locale.getDefault()) else i.toString() }
            val day = daysMap[dayOfWeek] ?: mutableListOf()
            day.add("\u202a${timeFormatter.print(timeZoneFormatter.parseLocalTime(it.startTime))} - ${timeFormatter.print(timeZoneFormatter.parseLocalTime(it.endTime))}")
            daysMap[dayOfWeek] = day
        }
        view?.setDaysAdapter(daysMap)
    }

    private fun addVoToCalendar() {
        // When permission is missing nothing happens here; a grant reported to
        // onRequestPermissionsResult calls this method again.
        val isPermissionGranted = checkCalendarPermission(context, 500)
        if (!isPermissionGranted) {
            return
        }
        lastEventId = getLastEventId()
        val intent = Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, opportunity.name)

        if (shareLink.isNotEmpty()) {
            // An HTML anchor to the share link is added after a blank line.
            intent.putExtra(CalendarContract.Events.DESCRIPTION, "${opportunity.description}\n\n<a href=\"$shareLink\">$shareLink</a>")
        } else {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, opportunity.description)
        }

        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, opportunity.timeZoneName)
                .putExtra(CalendarContract.Events.ALL_DAY, 0)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getStartTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, getEndTime())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, opportunity.location)
                .putExtra(CalendarContract.Events.RRULE, "FREQ=WEEKLY;UNTIL=${ISODateTimeFormat.dateTimeParser().parseDateTime(opportunity.endDate).withZone(DateTimeZone.UTC).toString("yyyyMMdd'T'HHmmss'Z'")}")

        activity?.startActivityForResult(intent, 666)
    }

    /**
     * Reads the last row of an unsorted _ID query; returns -1 when there is no activity, no cursor
     * or no rows.
     */
    private fun getLastEventId(): Long {
        val cursor = activity?.contentResolver?.query(CalendarContract.Events.CONTENT_URI,
                arrayOf(CalendarContract.Events._ID), null, null, null)
        return cursor?.use {
            if (it.moveToLast()) {
                it.getLong(0)
            } else {
                -1L
            }
        } ?: -1L
    }

    /**
     * Ignores the request code; any first-result grant retries the insert.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addVoToCalendar()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A changed last id is taken as a saved event. When opened from the joined screen, a
        // second back press leaves that screen too.
        if (lastEventId != getLastEventId()) {
            Toast.makeText(context, context.getString(com.telvaro.general.R.string.select_time_slot_event_saved),
                    Toast.LENGTH_SHORT).show()

            doBackPress()
            if (fromJoinedScreen) {
                doBackPress()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Uses the chosen weekday of the current week at the slot's end time. If today is later in the
     * week, it moves one week ahead: today Thursday (4), chosen Monday (1) → next Monday.
     */
    private fun getEndTime(): Long {
        val evDateTime = DateTime.now().withZone(DateTimeZone.getDefault()).withDayOfWeek(getSelectedDay()).withTime(getSelectedEndTime())
        return if (DateTime.now().dayOfWeek().get() > evDateTime.dayOfWeek().get()) {
            evDateTime.plusWeeks(1).millis
        } else {
            evDateTime.millis
        }
    }

    /**
     * Finds the view's day name, ignoring case, among default-locale weekdays
     * (1=Sunday…7=Saturday) and converts it to a Joda day (1=Monday…7=Sunday): Sunday 1 → 7,
     * Monday 2 → 1.
     */
    private fun getSelectedDay(): Int
    {
        val dayIndex = DateTimeUtils.getDateFormatSymbols(Locale.getDefault()).weekdays
                .indexOfFirst { it.equals(view?.getSelectedDay(), true) }

        // Index for joda
        if (dayIndex == 1) {
            return 7
        } else {
            return dayIndex - 1
        }
    }

    private fun getSelectedEndTime(): LocalTime
    {
        val time = view?.getSelectedTime()?.substringAfter("- ")?.replace("\u202a","")
        return timeFormatter.parseLocalTime(time)
    }

    private fun getSelectedStartTime(): LocalTime {
        // Keeps the text before " -", e.g. "09:00 AM".
        val time = view?.getSelectedTime()?.substringBefore(" -")?.replace("\u202a","")
        return timeFormatter.parseLocalTime(time)
    }


    /**
     * Same week rule as getEndTime, applied to the slot's start time.
     */
    private fun getStartTime(): Long {
        val evDateTime = DateTime.now().withZone(DateTimeZone.getDefault()).withDayOfWeek(getSelectedDay()).withTime(getSelectedStartTime())
        return if (DateTime.now().dayOfWeek().get() > evDateTime.dayOfWeek().get()) {
            evDateTime.plusWeeks(1).millis
        } else {
            evDateTime.millis
        }
    }

}
