/*
 * Group holds an id, a name, a status code and a status name, filled from JSON by Gson and passed
 * between Android components as a Parcelable. Because a Parcel stores no field names,
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order: id, name,
 * status, statusName.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Group(@SerializedName("id") val id: Int? = 0,
                 @SerializedName("name") val name: String? = "",
                 @SerializedName("status") val status: Int? = 0,
                 @SerializedName("status_name") val statusName: String? = ""): Parcelable {

    // Nullable numbers are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(statusName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Group> {
        override fun createFromParcel(parcel: Parcel): Group {
            // Kotlin evaluates arguments left to right, so the reads follow the write order. For
            // example, id 5 with a null status reads flag 1, then 5, then the name, then flag 0
            // with no value, then the status name.
            return Group(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Group?> {
            return arrayOfNulls(size)
        }
    }

}
