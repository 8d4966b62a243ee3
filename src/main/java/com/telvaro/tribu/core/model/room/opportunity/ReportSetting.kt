/*
 * ReportSetting holds three optional integers, order, type and visibility, filled from JSON by
 * Gson. Each non-null field is stored in a Parcel as a presence flag followed by its value.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReportSetting(@SerializedName("order") val order: Int? = 0,
                         @SerializedName("type") val type: Int? = 0,
                         @SerializedName("visibility") val visibility: Int? = 0): Parcelable {

    /**
     * Each field takes one int when null and two when set, so a reader cannot skip a field and
     * must keep this order. Order 2, type null and visibility 1 write 1, 2, 0, 1, 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (order == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(order)
        }
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        if (visibility == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(visibility)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReportSetting> {
        override fun createFromParcel(parcel: Parcel): ReportSetting {
            // Each flag is read before its value, in the order the fields were written, and any
            // nonzero flag counts as present.
            return ReportSetting(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<ReportSetting?> {
            return arrayOfNulls(size)
        }
    }

}
