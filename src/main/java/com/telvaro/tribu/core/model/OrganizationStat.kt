/*
 * Bundles one organization's approved, goal and pending hours and its opportunity and report
 * counts with an optional user status, filled from JSON by Gson and passed between components as a
 * Parcelable. writeToParcel writes the numbers, hands the nested organization to its own
 * writeToParcel, and then writes the status behind a presence flag. CREATOR reads the same
 * sequence back and gives the organization's part of the parcel to SimpleOrganization.CREATOR.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization

data class OrganizationStat (
    @field:SerializedName("approved_hours")
    val approvedHours : Float,
    @field:SerializedName("goal_hours")
    val goalHours : Float,
    @field:SerializedName("opportunities_count")
    val opportunitiesCount : Int,
    @field:SerializedName("organization")
    val organization : SimpleOrganization,
    @field:SerializedName("pending_hours")
    var pendingHours : Float,
    @field:SerializedName("reports_count")
    val reportsCount : Int,
    @field:SerializedName("user_status")
    val status : UserStatus?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(approvedHours)
        parcel.writeFloat(goalHours)
        parcel.writeInt(opportunitiesCount)
        organization.writeToParcel(parcel, flags)
        parcel.writeFloat(pendingHours)
        parcel.writeInt(reportsCount)
        // A 0 or 1 marker comes before the status so that null can be told apart from a value. A
        // null status writes only 0, while a set status writes 1 followed by its constant name.
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(status.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrganizationStat> {
            override fun createFromParcel(parcel: Parcel): OrganizationStat {
                // Arguments are read in the same order writeToParcel used. valueOf requires the
                // stored name to match a UserStatus constant and throws IllegalArgumentException
                // otherwise.
                return OrganizationStat(
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    SimpleOrganization.CREATOR.createFromParcel(parcel),
                    parcel.readFloat(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else UserStatus.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<OrganizationStat?> {
                return arrayOfNulls(size)
            }
        }
    }
}
