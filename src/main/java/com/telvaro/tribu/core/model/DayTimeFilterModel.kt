package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import org.joda.time.LocalDate

/**
 * The parts of one weekday chosen in the opportunity filter. dayNum runs 1 (Monday) to 7 (Sunday).
 */
data class DayTimeFilterModel(
    val dayNum: Int,
    var morning: Boolean,
    var noon: Boolean,
    var evening: Boolean
) : Parcelable {

    /**
     * The weekday's full name in the device language.
     */
    val displayName: String
        get() = LocalDate.now().withDayOfWeek(dayNum).dayOfWeek().getAsText(Locale.getDefault())

    /**
     * The value sent in the "schedule" query: one "<day>_<part>" entry per chosen part, with the
     * parts numbered morning 0, noon 1, evening 3 (the numbers the time strings carry), joined by
     * commas. A day with nothing chosen gives an empty string.
     */
    override fun toString(): String {
        val parts = mutableListOf<Int>()
        if (morning) parts.add(0)
        if (noon) parts.add(1)
        if (evening) parts.add(3)
        return parts.joinToString(",") { "${dayNum}_$it" }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dayNum)
        parcel.writeInt(if (morning) 1 else 0)
        parcel.writeInt(if (noon) 1 else 0)
        parcel.writeInt(if (evening) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DayTimeFilterModel> {
        override fun createFromParcel(parcel: Parcel): DayTimeFilterModel = DayTimeFilterModel(
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<DayTimeFilterModel?> = arrayOfNulls(size)
    }
}
