/*
 * Lists chat admin roles, each with a numeric type, and Gson maps the JSON strings "1" to "8" onto
 * the constants through @SerializedName.
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class ChatRoleType(val type: Int) : Parcelable {
    @SerializedName(value = "1")
    TRIBU_ADMIN(1),
    @SerializedName(value = "2")
    ORGANIZATION_ADMIN(2),
    @SerializedName(value = "3")
    GROUP_ADMIN(3),
    @SerializedName(value = "4")
    ORGANIZATION_LIMITED_ADMIN(4),
    @SerializedName(value = "5")
    GROUP_LIMITED_ADMIN(5),
    @SerializedName(value = "6")
    OPPORTUNITY_ADMIN(6),
    @SerializedName(value = "7")
    HQ_ADMIN(7),
    @SerializedName(value = "8")
    MUNICIPALITY_ADMIN(8),
    ;

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the constant's name rather than its type, so renaming a constant stops parcels
     * written under the old name from being read.
     */
    override fun writeToParcel(parcel: Parcel, p1: Int) {
        return parcel.writeString(this.name)
    }

    companion object CREATOR : Parcelable.Creator<ChatRoleType> {
        override fun createFromParcel(parcel: Parcel): ChatRoleType {
            // valueOf throws on a name that matches no constant, and a null string fails at the !!
            // check.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ChatRoleType?> {
            return arrayOfNulls(size)
        }
    }
}
