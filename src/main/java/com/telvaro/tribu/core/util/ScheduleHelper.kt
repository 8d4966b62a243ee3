/*
 * Converts a weekly opportunity schedule into a merged form shifted by a time zone offset. Each
 * entry's times are parsed, placed on its weekday and moved by the hour and minute offset pair.
 * Windows that cross midnight are split into two pieces, one for each day. All pieces are then
 * sorted by day and start time and grouped per day, and neighbouring windows that touch are
 * joined. The result lists day 1 last and is turned back into OpportunitySchedule entries with
 * weekday abbreviations and HH:mm:ss times.
 */
package com.telvaro.tribu.core.util

import com.telvaro.tribu.core.model.OpportunitySchedule
import com.telvaro.tribu.core.model.ScheduleMergeModel
import java.text.DateFormatSymbols
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * The index in this table is the day number used throughout, and the same table turns numbers back
 * into names at the end.
 */
val filteredDays = DateFormatSymbols(Locale.US).shortWeekdays
val voTimeFormat: DateTimeFormatter = DateTimeFormat.forPattern("HH:mm:ss")
fun getNormalizedSchedule(
    schedule: List<OpportunitySchedule>,
    voTimeZoneOffsetPair: Pair<Int, Int>
): List<OpportunitySchedule> {
    // The map below fills this with the after-midnight halves as a side effect. The map runs
    // eagerly, so the list is complete before plus(carriages) reads it.
    val carriages = mutableListOf<ScheduleMergeModel>()
    val mergedCarriages = mutableListOf<ScheduleMergeModel>()
    schedule
        .map { model ->
            // First, normalize the time zones
            val day = filteredDays.indexOf(
                model.day.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString() }
            )
            val normalizedStartTime: DateTime = voTimeFormat.parseDateTime(model.startTime).withDayOfWeek(day)
                .plusHours(voTimeZoneOffsetPair.first).plusMinutes(voTimeZoneOffsetPair.second)
            var normalizedEndTime: DateTime = voTimeFormat.parseDateTime(model.endTime).withDayOfWeek(day)
                .plusHours(voTimeZoneOffsetPair.first).plusMinutes(voTimeZoneOffsetPair.second)
            // Next, split the time windows that pass by midnight to two
            if (normalizedEndTime.toLocalDate().isAfter(normalizedStartTime.toLocalDate())) {
                // Example with offset (2, 0): 21:00-23:30 becomes 23:00 to 01:30 on the next day.
                // That gives 00:00-01:30 on the next day here and 23:00-23:59 on the original day.
                val nextDayCarriage = ScheduleMergeModel(
                    normalizedEndTime.dayOfWeek().get(),
                    normalizedEndTime.withHourOfDay(0).withMinuteOfHour(0),
                    normalizedEndTime
                )
                carriages.add(nextDayCarriage)
                normalizedEndTime = normalizedEndTime.withHourOfDay(23).withMinuteOfHour(59)
            }
            ScheduleMergeModel(normalizedStartTime.dayOfWeek().get(), normalizedStartTime,
                normalizedEndTime)
        }
        .plus(carriages)
        .sortedWith(compareBy({ it.dayOfWeek }, { it.startTime.toLocalTime() }))
        .groupBy { it.dayOfWeek }
        .forEach { (k, v) ->
            // Next, merge opportunity schedule that were one on top of the other
            var skip = false
            v.forEachIndexed { idx, prevTime ->
                if (skip) {
                    // The merged pair already used this element, so it is not emitted again.
                    skip = false
                    return@forEachIndexed
                }
                if (idx < v.size - 1) {
                    val currentTime = v[idx+1]
                    // The next start is moved onto the previous end's date so only clock times
                    // count. A gap of at most one minute, or an overlap, joins the pair:
                    // 09:00-12:00 and 12:01-14:00 become 09:00-14:00.
                    if (Duration(prevTime.endTime, currentTime.startTime.withDate(prevTime.endTime.toLocalDate())).standardMinutes <= 1) {
                        mergedCarriages.add(
                            ScheduleMergeModel(
                                k, prevTime.startTime, currentTime.endTime
                            )
                        )
                        // Since we already merged these, we skip the next item
                        skip = true
                    } else {
                        mergedCarriages.add(ScheduleMergeModel(k, prevTime.startTime, prevTime.endTime))
                    }
                } else {
                    mergedCarriages.add(ScheduleMergeModel(k, prevTime.startTime, prevTime.endTime))
                }
            }
        }
    val carriagesWithoutSunday = mergedCarriages.filterNot { it.dayOfWeek == 1 }
    val sunday = mergedCarriages.filter { it.dayOfWeek == 1 }
    // We will now sort days of the week such that Sunday is at the end
    val filteredCarriages = carriagesWithoutSunday.plus(sunday).toMutableList()

    // Lastly, we convert back to OpportunitySchedule objects
    return filteredCarriages.map {
        // Times are formatted without the date, so the split and shifted values come out as plain
        // clock times.
        OpportunitySchedule(
            day = DateFormatSymbols(Locale.US).shortWeekdays[it.dayOfWeek],
            startTime = it.startTime.toString("HH:mm:ss"),
            endTime = it.endTime.toString("HH:mm:ss")
        )
    }
}
