/*
 * Lists the chat kinds, each with a numeric code; Gson maps the JSON values "0" to "4" onto the
 * constants, while parcels carry the constant name rather than the code.
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class ChatType(val type: Int) : Parcelable {
    @SerializedName("0")
    ORGANIZATION(0),

    @SerializedName("1")
    OPPORTUNITY(1),

    @SerializedName("2")
    GROUP(2),

    @SerializedName("3")
    PERSONAL(3),

    @SerializedName("4")
    TRIBU(4);

    companion object CREATOR : Parcelable.Creator<ChatType> {
        /**
         * valueOf throws when the stored name matches no constant, and !! throws on a null string.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ChatType?>(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
}
