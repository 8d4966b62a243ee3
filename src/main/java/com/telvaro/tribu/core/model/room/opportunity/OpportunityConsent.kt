/*
 * OpportunityConsent holds a consent's description, its id, the id of its opportunity, a status
 * code and an approval flag. Gson fills it from JSON, and it is written to and read from a Parcel
 * in one fixed order.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OpportunityConsent(
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("opportunity")
    val opportunity: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("is_approved")
    val approved: Boolean
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(id)
        parcel.writeInt(opportunity)
        parcel.writeInt(status)
        // Approval is stored as the int 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (approved) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OpportunityConsent> {
        override fun createFromParcel(parcel: Parcel): OpportunityConsent {
            // Description is a non-null String, so a string is always written here and the read is
            // asserted non-null.
            return OpportunityConsent(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<OpportunityConsent?> {
            return arrayOfNulls(size)
        }
    }

}
