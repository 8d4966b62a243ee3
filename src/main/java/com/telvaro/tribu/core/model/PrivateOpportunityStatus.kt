/*
 * Carries a user's standing toward a private opportunity: five flags plus the opportunity's
 * status. Gson fills it from the snake_case keys, and it is passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel share one fixed sequence of five ints
 * then one string, so a field added to one must go in at the same position in the other. equals
 * and hashCode cover all six values, including the private isJoined.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

public class PrivateOpportunityStatus(
    @SerializedName("is_joined")
    private val isJoined: Boolean,
    @SerializedName("is_opportunity_active")
    val isOpportunityActive: Boolean,
    @SerializedName("is_org_user")
    val isOrgUser: Boolean,
    @SerializedName("is_org_user_pending")
    val isOrgUserPending: Boolean,
    @SerializedName("is_users_group_available")
    val isUsersGroupAvailable: Boolean,
    @SerializedName("opportunity_status")
    val opportunityStatus: OpportunityStatus
) : Parcelable {
    /**
     * Each Boolean is written as 1 or 0 in constructor order, because the reader rebuilds the
     * object by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        dest.writeInt(if (isJoined) 1 else 0)
        dest.writeInt(if (isOpportunityActive) 1 else 0)
        dest.writeInt(if (isOrgUser) 1 else 0)
        dest.writeInt(if (isOrgUserPending) 1 else 0)
        dest.writeInt(if (isUsersGroupAvailable) 1 else 0)
        // The enum is written as its constant name; createFromParcel turns it back with valueOf,
        // which throws if the name no longer matches a constant.
        dest.writeString(opportunityStatus.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrivateOpportunityStatus) return false

        if (isJoined != other.isJoined) return false
        if (isOpportunityActive != other.isOpportunityActive) return false
        if (isOrgUser != other.isOrgUser) return false
        if (isOrgUserPending != other.isOrgUserPending) return false
        if (isUsersGroupAvailable != other.isUsersGroupAvailable) return false
        if (opportunityStatus != other.opportunityStatus) return false

        return true
    }

    override fun hashCode(): Int {
        // Each flag adds 1 or 0, combined with the usual 31 multiplier. With isJoined true and the
        // other four false, the flags give 923521, and the result is 31 times that plus the status
        // hash.
        var result = if (isJoined) 1 else 0
        result = 31 * result + (if (isOpportunityActive) 1 else 0)
        result = 31 * result + (if (isOrgUser) 1 else 0)
        result = 31 * result + (if (isOrgUserPending) 1 else 0)
        result = 31 * result + (if (isUsersGroupAvailable) 1 else 0)
        result = 31 * result + opportunityStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "PrivateOpportunityStatus(isJoined=$isJoined, isOpportunityActive=$isOpportunityActive, isOrgUser=$isOrgUser, isOrgUserPending=$isOrgUserPending, isUsersGroupAvailable=$isUsersGroupAvailable, opportunityStatus=$opportunityStatus)"
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<PrivateOpportunityStatus> {
        override fun createFromParcel(parcel: Parcel): PrivateOpportunityStatus {
            // Any nonzero int reads as true, and the !! throws if the status string is absent.
            return PrivateOpportunityStatus(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                OpportunityStatus.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PrivateOpportunityStatus?> {
            return arrayOfNulls(size)
        }
    }
}
