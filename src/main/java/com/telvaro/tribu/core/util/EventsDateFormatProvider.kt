package com.telvaro.tribu.core.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The formats of the attendance report fields: dates as "yyyy-MM-dd" and times as "HH:mm" (a
 * "HH:mm:ss" value parses too, the seconds are ignored). Device time zone; use on the main thread.
 */
object EventsDateFormatProvider {

    val sdfDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    val sdfTimeShort = SimpleDateFormat("HH:mm", Locale.US)
}
