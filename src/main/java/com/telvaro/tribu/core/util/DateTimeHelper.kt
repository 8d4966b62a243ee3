/*
 * Turns Calendar, Date and LocalDate values into display strings and parses text into Date, using
 * Joda-Time for the calendar math. The post and chat timestamp methods convert the input once and
 * then run a chain of independent checks, ordered from recent to old. Each later check that
 * matches overwrites the string set by an earlier one, so the oldest bucket that applies wins.
 * Country and language are read from the preference objects on each call, except DATE_FORMAT and
 * dayOfWeekArray, which are computed once on first use and then kept. Several methods are
 * synchronized on the object.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import com.telvaro.general.R
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat

object DateTimeHelper {

    /**
     * Zero raw offset and no daylight rules, so calendars built on it report their fields in GMT.
     */
    private fun provideGMTTimeZone(): TimeZone {
        return SimpleTimeZone(0, "GMT")
    }

    /**
     * Fields read from the result are GMT fields; for example, millis 0 gives year 1970, day of
     * year 1 and hour 0.
     */
    fun getNewGMTCalendarInstance(millis: Long): Calendar {
        return Calendar.getInstance(provideGMTTimeZone()).apply { timeInMillis = millis }
    }

    /**
     * Fields are read in each calendar's own zone, so the same pair of instants can match or
     * differ depending on the zones the calendars carry.
     */
    fun isSameDay(firstDate: Calendar, calendar: Calendar?): Boolean {
        // A null second calendar yields false; both the year and the day of year are compared.
        return firstDate.get(Calendar.YEAR) == calendar?.get(Calendar.YEAR)
            && firstDate.get(Calendar.DAY_OF_YEAR) == calendar?.get(Calendar.DAY_OF_YEAR)
    }

    private var mGMTFormatFormatter: SimpleDateFormat? = null
    private var mGMTParseFormatter: SimpleDateFormat? = null

    @Synchronized
    fun formatWithPatternInGMT(date: Date, pattern: String): String {
        return DateTime(date).toString(pattern)
    }

    @Synchronized
    fun formatWithPatternInGMT(date: LocalDate, pattern: String): String {
        return date.toString(pattern)
    }

    @Synchronized
    fun onLocaleChanged() {
        // Only these two fields are reset; DATE_FORMAT and dayOfWeekArray keep the values they got
        // on first use.
        mGMTFormatFormatter = null
        mGMTParseFormatter = null
    }

    /**
     * Example: a post 45 minutes old fails the first two windows, and hoursBetween gives 0, shown
     * as 1 with the singular string. If that post fell before midnight, the yesterday check then
     * replaces it. A post ten days old gets a weekday name first, which the more-than-a-week check
     * then replaces with a time and date.
     */
    fun getPostTimeStamp(context: Context, dateInGMT: Calendar): String {
        val dateTime = DateTime(dateInGMT).toDateTime()
        // This stays the result when no later check matches, such as an instant at or after now.
        var timeStamp = context.getString(R.string.news_feed_post_date_just_now)
        if (dateTime.isAfter(DateTime.now().minusMinutes(1))
            && dateTime.isBefore(DateTime.now())
        )
            timeStamp = context.getString(R.string.news_feed_post_date_just_now)
        if (dateTime.isAfter(DateTime.now().minusMinutes(30))
            && dateTime.isBefore(DateTime.now().minusMinutes(1))
        ) {
            var minutesBetween = Minutes.minutesBetween(dateTime, DateTime.now()).minutes
            timeStamp = context.getString(
                R.string.news_feed_post_date_min_ago,
                (if (minutesBetween == 0) 1 else minutesBetween).toString()
            )
        }
        if (dateTime.isAfter(DateTime.now().minusHours(24)) && dateTime.isBefore(DateTime.now().minusMinutes(30))) {
            // The hour count is truncated, so a post between 30 and 59 minutes old gives 0, and
            // the code below shows that as 1.
            var hours = Hours.hoursBetween(dateTime, DateTime.now()).hours
            timeStamp = context.getString(
                if ((if (hours == 0) 1 else hours) == 1)
                    R.string.news_feed_post_date_hour_ago
                else
                    R.string.news_feed_post_date_hours_ago,
                if (hours == 0) 1 else hours
            )
        }
        if (dateTime.toLocalDate().isBefore(DateTime.now().toLocalDate()))
            // This matches any earlier calendar day; the checks below overwrite it for dates two
            // or more days back.
            timeStamp = context.getString(R.string.news_feed_post_date_yesterday).capitalize()
        // Joda numbers weekdays Monday = 1 .. Sunday = 7, the array starts with Sunday
        if (dateTime.toLocalDate().isBefore(DateTime.now().minusDays(1).toLocalDate()))
            // A post from Sunday gives 7 % 7 = 0 and the first entry; a post from Saturday gives
            // 6.
            timeStamp = context.getString(dayOfWeekArray[dateTime.toLocalDate().dayOfWeek % 7])
        // This matches only the date exactly seven days before today.
        if (dateTime.toLocalDate().isEqual(DateTime.now().minusWeeks(1).toLocalDate())) {
            timeStamp = context.getString(R.string.news_feed_post_date_week_ago)
        }
        if (dateTime.toLocalDate().isBefore(DateTime.now().toLocalDate().minusWeeks(1))) {
            timeStamp = if (ApplicationPreferences.userCountryIso2 == "US")
                DateTimeFormat.forPattern("H:mm, MMMM d").print(dateTime)
            else
                DateTimeFormat.forPattern("H:mm, d MMMM").print(dateTime)
        }
        // An earlier year overrides every previous result and adds the year to the text.
        if (dateTime.toLocalDate().year < DateTime.now().toLocalDate().year)
            timeStamp = if (ApplicationPreferences.userCountryIso2 == "US")
                DateTimeFormat.forPattern("MMMM d, yyyy").print(dateTime)
            else
                DateTimeFormat.forPattern("d MMMM, yyyy").print(dateTime)
        return timeStamp
    }

    fun getChatTimeStamp(dateInGMT: Calendar): String {
        // The millis are read as wall time in the default zone and turned back into a DateTime in
        // that zone.
        val dateTime = LocalDateTime(dateInGMT.timeInMillis).toDateTime()
        var timeStamp = ""
        // Result by age: today gives the hour and minute; one to four days back gives the weekday
        // name; five or more days back gives the date. A date after today matches none of these
        // and returns the empty string.
        if (dateTime.toLocalDate().isEqual(LocalDate.now())) {
            timeStamp = DateTimeFormat.forPattern("H:mm").print(dateTime)
        }
        if (dateTime.toLocalDate().isBefore(LocalDate.now())
            && dateTime.toLocalDate().isAfter(LocalDate.now().minusDays(5))
        ) {
            timeStamp = dateTime.toLocalDate().dayOfWeek().getAsText(
                Locale(PersistencePreference.selectedLanguageCode)
            )
        }
        // Example: five days back fails isAfter(now minus 5), so the negation is true and the
        // numeric date is used.
        if (!dateTime.toLocalDate().isAfter(LocalDate.now().minusDays(5))) {
            timeStamp = DateTimeFormat.forPattern(DATE_FORMAT).print(dateTime)
        }
        return timeStamp
    }

    fun getTimeStamp(context: Context, dateInGMT: Calendar): String {
        // The day is taken in the device zone and compared with today in the device zone.
        val dateTime = DateTime(dateInGMT.timeInMillis).toLocalDate()
        return when {
            dateTime.isEqual(LocalDate.now()) -> dateInGMT.time.chatTimeInDeviceFormat(context)
            dateTime.isEqual(LocalDate.now().minusDays(1)) -> context.getString(R.string.news_feed_post_date_yesterday)
            else -> dateInGMT.time.chatDateInDeviceFormat(context)
        }
    }

    /**
     * This is chosen once, from the country at first access.
     */
    val DATE_FORMAT: String by lazy {
        if (ApplicationPreferences.userCountryIso2 == "US") {
            "MM.dd.yyyy"
        } else {
            "dd.MM.yyyy"
        }
    }

    /**
     * Sunday is at index 0 so that Joda's weekday number mod 7 indexes it directly.
     */
    val dayOfWeekArray by lazy {
        intArrayOf(
            R.string.weekdays_sunday_0,
            R.string.weekdays_monday_1,
            R.string.weekdays_tuesday_2,
            R.string.weekdays_wednesday_3,
            R.string.weekdays_thursday_4,
            R.string.weekdays_friday_5,
            R.string.weekdays_saturday_6
        )
    }

    @Synchronized
    fun parse(value: String?, format: String?): Date {
        // A null value returns the current time instead of parsing.
        if (value == null) return Date()
        // Text without a zone is read as UTC, so "10:00" means 10:00 UTC.
        return DateTimeFormat.forPattern(format).withZoneUTC().parseDateTime(value).toDate()
    }

    @Synchronized
    fun parseReport(value: String?, format: String?): Date {
        // Text without a zone is read in the device's default zone.
        return DateTimeFormat.forPattern(format).parseDateTime(value).toDate()
    }

    @Synchronized
    fun parseReport(value: String?, format: String?, offsetPair: Pair<Int, Int>): Date {
        // The offset is added to the parsed time; for example, (2, 30) moves it two and a half
        // hours later. withZone afterwards keeps the instant and changes only the zone.
        val dateTime = DateTimeFormat.forPattern(format).parseDateTime(value)
                .plusHours(offsetPair.first).plusMinutes(offsetPair.second)
        return dateTime.withZone(DateTimeZone.UTC).toDate()
    }
}
