package com.telvaro.tribu.core.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat

private val CALENDAR_PERMISSIONS = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

/**
 * True when the calendar may be read and written. Otherwise the permissions are requested from
 * the context's activity with requestCode (the answer reaches onRequestPermissionsResult) and
 * false is returned.
 */
fun checkCalendarPermission(context: Context, requestCode: Int): Boolean {
    val granted = CALENDAR_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (!granted) {
        context.findActivity()?.let { ActivityCompat.requestPermissions(it, CALENDAR_PERMISSIONS, requestCode) }
    }
    return granted
}

/**
 * Opens the calendar's new-event screen for the opportunity: its name, description (with the
 * share link when there is one), location and time zone, from its start to its end (read in the
 * opportunity's time zone, as the server gives them); an all-day opportunity gives an all-day event.
 */
fun addSingleEventToCalendar(context: Context, opportunity: BaseOpportunityModel, shareLink: String?) {
    val description = opportunity.description.orEmpty().let {
        if (shareLink.isNullOrEmpty()) it else "$it\n\n$shareLink"
    }
    val intent = Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.Events.TITLE, opportunity.name)
        .putExtra(CalendarContract.Events.DESCRIPTION, description)
        .putExtra(CalendarContract.Events.EVENT_LOCATION, opportunity.location)
        .putExtra(CalendarContract.Events.ALL_DAY, opportunity.allDays == true)
    if (opportunity.timeZoneName.isNotEmpty()) {
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, opportunity.timeZoneName)
    }
    val zone = DateTimeZone.forID(opportunity.timeZoneName.takeUnless { it.isEmpty() })
    parseDate(opportunity.startDate, zone)?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it.millis) }
    parseDate(opportunity.endDate, zone)?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it.millis) }
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show()
    }
}

private fun parseDate(value: String?, zone: DateTimeZone): DateTime? =
    value?.takeIf { it.isNotBlank() }?.let {
        try {
            ISODateTimeFormat.dateTimeParser().withZone(zone).parseDateTime(it)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
