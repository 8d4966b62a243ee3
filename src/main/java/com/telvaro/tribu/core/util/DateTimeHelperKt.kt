/*
 * Extension and top-level helpers that format a Date for chat screens, using the device's default
 * zone and the selected language, and that compute hour-and-minute durations and zone offsets.
 * getTimeZoneOffset splits a zone's millisecond offset at an instant into signed hours and
 * minutes. The current-offset label and the per-user offset difference are both built from it.
 */
@file:JvmName("DateTimeHelperKt")

package com.telvaro.tribu.core.util

import android.content.Context
import com.telvaro.general.R
import com.telvaro.tribu.core.preference.PersistencePreference
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.LocalDate

fun Date.chatDateInDeviceFormat(context: Context): String {
    // The calendar date is taken in the default zone and printed at its start of day with
    // DATE_FORMAT.
    val dateTime = LocalDate.fromDateFields(this)
    return dateTime.toDateTimeAtStartOfDay(DateTimeZone.getDefault())
        .toString(
            DateTimeHelper.DATE_FORMAT,
            Locale(PersistencePreference.selectedLanguageCode)
        )
}

fun Date.chatTimeInDeviceFormat(context: Context): String {
    // The SHORT style follows the locale, so the same time can print as 14:05 or 2:05 PM.
    val chatTimeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, java.util.Locale(PersistencePreference.selectedLanguageCode))
    chatTimeFormat.timeZone = TimeZone.getDefault()
    return chatTimeFormat.format(this)
}

/**
 * Dates are compared with today in the default zone; anything other than today or yesterday falls
 * back to a locale short date.
 */
fun Date.chatHeaderInDeviceFormat(context: Context): String {
    val dateTime = DateTime(this)
    return when {
        dateTime.toLocalDate().isEqual(LocalDate.now()) -> context.getString(R.string.chat_message_date_today)
        dateTime.toLocalDate().isEqual(LocalDate.now().minusDays(1)) -> context.getString(R.string.chat_message_date_yesterday)
        else -> DateFormat.getDateInstance(DateFormat.SHORT, java.util.Locale(PersistencePreference.selectedLanguageCode))
            .apply { timeZone = TimeZone.getDefault() }.format(this)
    }
}

// An end before the start is taken as falling on the following day
fun durationHM(startDate: DateTime, endDate: DateTime): Pair<Long, Long> {
    val correctedEndTime = if (endDate.isBefore(startDate)) endDate.plusDays(1) else endDate
    val duration = Duration(startDate, correctedEndTime)
    // Example: start 22:30 and end 01:15 move the end one day ahead, giving 165 minutes, which is
    // 2 hours, and 165 − 120 = 45 minutes.
    return duration.standardHours to (duration.standardMinutes - duration.standardHours * 60)
}

fun durationHM(startDate: Date, endDate: Date): Pair<Long, Long> {
    return durationHM(DateTime(startDate), DateTime(endDate))
}

fun getCurrentTimeZoneOffset(): String {
    val timeZone = DateTimeZone.getDefault()
    val dateTime = DateTime.now()
    val zoneOffset: Pair<Int, Int> = timeZone.getTimeZoneOffset(dateTime)
    // Whole-hour offsets print without padding or minutes, as in (+2), while others are padded, as
    // in (+05:30); the label begins with the zone id.
    val formatOffsetString = if (zoneOffset.second != 0) {
        String.format("%02d:%02d", abs(zoneOffset.first), zoneOffset.second)
    } else {
        abs(zoneOffset.first)
    }

    val offsetSign = if (zoneOffset.first < 0) "-" else "+"

    return "${DateTimeZone.getDefault()} (${offsetSign}$formatOffsetString)"
}

fun DateTimeZone.getTimeZoneOffsetForUser(date: DateTime): Pair<Int, Int> {
    val zoneOffset = getTimeZoneOffset(date)
    val deviceTimeZone: DateTimeZone = DateTimeZone.getDefault()
    val deviceTimeZoneOffset = deviceTimeZone.getTimeZoneOffset(date)
    // This is the device offset minus this zone's offset; for example, a device at +3:00 and a
    // zone at +1:00 give (2, 0).
    val offset = deviceTimeZoneOffset.first - zoneOffset.first
    val minutes = deviceTimeZoneOffset.second - zoneOffset.second
    return offset to minutes
}

// Offset at the given instant as signed hours and unsigned minutes
fun DateTimeZone.getTimeZoneOffset(date: DateTime): Pair<Int, Int> {
    // The offset at this instant includes daylight saving; for example, −3:30 gives hours −3 and
    // minutes 30.
    val offset = DateTimeZone.forID(id).getOffset(date.millis)
    val hours = abs((offset / (60 * 60 * 1000)))
    val minutes = abs((offset / (60 * 1000) % 60))
    return hours * (if (offset >= 0) 1 else -1) to minutes
}
