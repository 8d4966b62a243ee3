/*
 * Groups a day-of-week number with a start and end time, with equality and hashing over all three
 * so that matching schedules compare equal and collapse in sets or maps.
 */
package com.telvaro.tribu.core.model

import org.joda.time.DateTime

public class ScheduleMergeModel (
    public val dayOfWeek: Int,
    public val startTime: DateTime,
    public val endTime: DateTime
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduleMergeModel) return false

        if (dayOfWeek != other.dayOfWeek) return false
        // Joda DateTime equality also checks chronology and time zone, so the same instant in two
        // zones counts as unequal.
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dayOfWeek
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "ScheduleMergeModel(dayOfWeek=$dayOfWeek, startTime=$startTime, endTime=$endTime)"
    }
}
