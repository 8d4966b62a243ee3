/*
 * Pairs a rejected join form field id with its error message and writes both to a Parcel, id
 * first, for createFromParcel to read back in the same order.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A join form field the server rejected: the field id and the message to show.
 */
data class JoinOrgErrorInfoField(
    @SerializedName("id")
    val id: Int,
    @SerializedName("error")
    val error: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(error)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<JoinOrgErrorInfoField> {
        /**
         * A null message survives the round trip, because writeString and readString carry null
         * through.
         */
        override fun createFromParcel(parcel: Parcel): JoinOrgErrorInfoField =
            JoinOrgErrorInfoField(parcel.readInt(), parcel.readString())

        override fun newArray(size: Int): Array<JoinOrgErrorInfoField?> = arrayOfNulls(size)
    }
}
