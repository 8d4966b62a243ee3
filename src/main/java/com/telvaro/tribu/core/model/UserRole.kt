/*
 * Holds a numeric role and its string id, read by Gson and passed as a Parcelable. Both fields are
 * private, so other code can only compare, hash, print or parcel it.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

public class UserRole(
    @SerializedName("role")
    private val role: Int,
    @SerializedName("role_id")
    private val roleId: String,
) : Parcelable {
    /**
     * Written as the int then the string, the order in which createFromParcel reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        parcel.writeInt(role)
        parcel.writeString(roleId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserRole) return false

        if (role != other.role) return false
        if (roleId != other.roleId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = role
        result = 31 * result + roleId.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserRole(role=$role, roleId=$roleId)"
    }

    companion object CREATOR : Parcelable.Creator<UserRole> {
        /**
         * The !! throws if the parcel holds a null string, since roleId is non-null.
         */
        override fun createFromParcel(parcel: Parcel): UserRole {
            return UserRole(
                parcel.readInt(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<UserRole?> {
            return arrayOfNulls(size)
        }
    }
}
