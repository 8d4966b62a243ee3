/*
 * Turns Material date and time pickers into Rx streams so callers can subscribe to the user's
 * choice. Each picker is built inside the create block, so nothing is shown until subscription. It
 * is shown through the receiving Context cast to AppCompatActivity, so that Context must be one or
 * the cast throws. A value is emitted only from the positive button; dismissing the dialog emits
 * nothing.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * Emits the chosen day once and completes; without explicit bounds the range runs from today's
 * month and day in 1900 to the same in 2100, both in epoch milliseconds.
 */
fun Context.datePicker(date: Calendar, minDate: Long? = null, maxDate: Long? = null): Observable<Date> {
    return Observable.create { emitter: ObservableEmitter<Date> ->
        val builder = MaterialDatePicker.Builder.datePicker()
        val constraintsBuilder = CalendarConstraints.Builder().apply {
            setStart(minDate ?: LocalDate.now().withYear(1900).toDate().time)
            setEnd(maxDate ?: LocalDate.now().withYear(2100).toDate().time)
        }
        builder.setCalendarConstraints(constraintsBuilder.build())
        // The picker works in UTC millis, so the calendar's local date is sent as UTC midnight and
        // the same calendar day is highlighted whatever the device zone.
        builder.setSelection(LocalDate.fromCalendarFields(date).toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
        val datePicker = builder.build()
        datePicker.addOnPositiveButtonClickListener {
            // Converts the picked UTC millis back to a LocalDate and then to a Date at local
            // midnight of that day, dropping any time of day.
            emitter.onNext(DateTime(it).withZone(DateTimeZone.UTC).toLocalDate().toDate())
            emitter.onComplete()
        }
        datePicker.show((this as AppCompatActivity).supportFragmentManager, datePicker.toString())
    }
}

/**
 * Emits one Date when confirmed; a null date starts from the current time.
 */
fun Context.timePicker(date: Date?): Maybe<Date> {
    return Maybe.create { emitter: MaybeEmitter<Date> ->
        val calendar = Calendar.getInstance().apply {
            date?.let { this.time = it }
        }
        val builder = MaterialTimePicker.Builder()
        builder.setTimeFormat(TimeFormat.CLOCK_24H)
        builder.setHour(calendar.get(Calendar.HOUR_OF_DAY))
        builder.setMinute(calendar.get(Calendar.MINUTE))
        val timePicker = builder.build()

        timePicker.addOnPositiveButtonClickListener {
            // Only hour and minute change, while day and seconds stay from the starting date, so
            // 14:05:30 with 09:15 picked yields 09:15:30 on the same day.
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.hour)
            calendar.set(Calendar.MINUTE, timePicker.minute)
            emitter.onSuccess(calendar.time)
        }

        timePicker.show((this as AppCompatActivity).supportFragmentManager, builder.toString())
    }
}
