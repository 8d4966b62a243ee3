/*
 * Holds one attendance report as parsed by Gson from the server's JSON keys and lets it pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must write
 * and read the fields in the same order, so a change to one needs the same change in the other.
 */
package com.telvaro.tribu.core.api.report.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity

data class AttendanceReport(
        @SerializedName("id") var id: Int,
        @SerializedName("start_time") val start_time: String,
        @SerializedName("end_time") val end_time: String,
        @SerializedName("date") val date: String,
        @SerializedName("opportunity") var opportunity: SimpleOpportunity?,
        @SerializedName("status") var status: EventStatus,
        @SerializedName("free_text") val freeText: String?,
        @SerializedName("decline_reason") val declineReason: String?,
        @SerializedName("timezone_offset") val timeZoneOffset: Int,
        @SerializedName("timezone_name") val timeZoneName: String
) : Parcelable {
        constructor (parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else SimpleOpportunity.CREATOR.createFromParcel(parcel),
                EventStatus.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(start_time)
                parcel.writeString(end_time)
                parcel.writeString(date)
                if (opportunity == null) {
                        parcel.writeInt(0)
                } else {
                        parcel.writeInt(1)
                        opportunity!!.writeToParcel(parcel, flags)
                }
                parcel.writeString(status.name)
                parcel.writeString(freeText)
                parcel.writeString(declineReason)
                parcel.writeInt(timeZoneOffset)
                parcel.writeString(timeZoneName)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up this CREATOR to rebuild reports from a parcel and to size arrays of
         * them.
         */
        companion object CREATOR : Parcelable.Creator<AttendanceReport> {
                override fun createFromParcel(parcel: Parcel): AttendanceReport {
                        return AttendanceReport(parcel)
                }

                override fun newArray(size: Int): Array<AttendanceReport?> {
                        return arrayOfNulls(size)
                }
        }
}
