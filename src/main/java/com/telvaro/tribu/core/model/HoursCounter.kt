/*
 * Holds a user's approved and pending hours and writes them to a Parcel as two floats, approved
 * first, which createFromParcel reads back in that order.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Volunteering hours of a user's achievements, approved and still pending.
 */
data class HoursCounter(
    @SerializedName("approved_hours")
    val approvedHours: Float = 0f,
    @SerializedName("pending_hours")
    val pendingHours: Float = 0f
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(approvedHours)
        parcel.writeFloat(pendingHours)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HoursCounter> {
        /**
         * The floats are read by position, so this order must match writeToParcel, or approved and
         * pending hours would swap.
         */
        override fun createFromParcel(parcel: Parcel): HoursCounter =
            HoursCounter(parcel.readFloat(), parcel.readFloat())

        override fun newArray(size: Int): Array<HoursCounter?> = arrayOfNulls(size)
    }
}
