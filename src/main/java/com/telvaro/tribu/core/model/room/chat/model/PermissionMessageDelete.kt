/*
 * Lists the message-delete permission levels, read from the JSON strings "all", "own" and "deny";
 * in parcels each constant travels as its Kotlin name, e.g. OWN as "OWN".
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class PermissionMessageDelete : Parcelable {
    @SerializedName("all")
    ALL,

    @SerializedName("own")
    OWN,

    @SerializedName("deny")
    DENY;

    companion object CREATOR : Parcelable.Creator<PermissionMessageDelete> {
        /**
         * valueOf throws on any name that matches no constant.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<PermissionMessageDelete?>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
}
