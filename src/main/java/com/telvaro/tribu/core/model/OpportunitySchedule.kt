package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One weekly time window of an opportunity: a US short weekday name ("mon" or "Mon") and start and
 * end times as "HH:mm:ss" in the opportunity's time zone.
 */
data class OpportunitySchedule(
    @SerializedName("day")
    val day: String,
    @SerializedName("start_time")
    val startTime: String,
    @SerializedName("end_time")
    val endTime: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(day)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OpportunitySchedule> {
        override fun createFromParcel(parcel: Parcel): OpportunitySchedule =
            OpportunitySchedule(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<OpportunitySchedule?> = arrayOfNulls(size)
    }
}
