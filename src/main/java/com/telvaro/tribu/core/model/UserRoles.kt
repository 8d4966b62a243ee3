/*
 * Models a user's profile fields and six lists of admin roles, filled from JSON through Gson's
 * serialized names and passed between Android components as a Parcelable. UserRoles.writeToParcel
 * writes the scalar fields, then hands the same Parcel to Roles.writeToParcel, which writes each
 * list after its count. Both CREATORs read back in exactly the write order. Any field that is
 * added, removed or reordered must change writer and reader together, or later values are read
 * from the wrong positions.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserRoles(
    @SerializedName("email") val email: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("id") val id: Int,
    @SerializedName("idm_id") val idmId: String,
    @SerializedName("israel_id") val israelId: String,
    @SerializedName("last_login") val lastLogin: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("roles") val roles: Roles
) : Parcelable {
    /**
     * Groups role entries by admin kind. Its parcel layout is six count-prefixed lists in
     * declaration order, nested at the end of the UserRoles layout.
     */
    data class Roles(
        @SerializedName("group_admin") val groupAdmin: List<UserRole>,
        @SerializedName("organization_admin") val organizationAdmin: List<UserRole>,
        @SerializedName("limited_group_admin") val limitedGroupAdmin: List<UserRole>,
        @SerializedName("limited_organization_admin") val limitedOrganizationAdmin: List<UserRole>,
        @SerializedName("opportunity_admin") val opportunityAdmin: List<UserRole>,
        @SerializedName("municipality_admin") val municipalityAdmin: List<UserRole>
    ) : Parcelable {
        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        // Each list is written as its size followed by its elements.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.apply {
                writeInt(groupAdmin.size)
                groupAdmin.forEach { it.writeToParcel(out, flags) }
                writeInt(organizationAdmin.size)
                organizationAdmin.forEach { it.writeToParcel(out, flags) }
                writeInt(limitedGroupAdmin.size)
                limitedGroupAdmin.forEach { it.writeToParcel(out, flags) }
                writeInt(limitedOrganizationAdmin.size)
                limitedOrganizationAdmin.forEach { it.writeToParcel(out, flags) }
                writeInt(opportunityAdmin.size)
                opportunityAdmin.forEach { it.writeToParcel(out, flags) }
                writeInt(municipalityAdmin.size)
                municipalityAdmin.forEach { it.writeToParcel(out, flags) }
            }
        }

        companion object CREATOR : Parcelable.Creator<Roles> {
            override fun createFromParcel(parcel: Parcel): Roles {
                // Reads the lists in the order they were written. A count n becomes the range
                // 1..n, so n = 0 gives an empty list and n = 2 reads two UserRole entries.
                return Roles(
                        (1..parcel.readInt()).mapTo(ArrayList()) { UserRole.CREATOR.createFromParcel(parcel) },
                        (1..parcel.readInt()).mapTo(ArrayList()) { UserRole.CREATOR.createFromParcel(parcel) },
                        (1..parcel.readInt()).mapTo(ArrayList()) { UserRole.CREATOR.createFromParcel(parcel) },
                        (1..parcel.readInt()).mapTo(ArrayList()) { UserRole.CREATOR.createFromParcel(parcel) },
                        (1..parcel.readInt()).mapTo(ArrayList()) { UserRole.CREATOR.createFromParcel(parcel) },
                        (1..parcel.readInt()).mapTo(ArrayList()) { UserRole.CREATOR.createFromParcel(parcel) })
            }

            override fun newArray(size: Int): Array<Roles?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(email)
            writeString(firstName)
            writeInt(id)
            writeString(idmId)
            writeString(israelId)
            writeString(lastLogin)
            writeString(lastName)
            // Roles goes last, after id and the strings, and writes into the same Parcel, so
            // createFromParcel must read it last too.
            roles.writeToParcel(out, flags)
        }

    }

    companion object CREATOR : Parcelable.Creator<UserRoles> {
        override fun createFromParcel(parcel: Parcel): UserRoles {
            // Arguments follow the write order: email, firstName, id, idmId, israelId, lastLogin,
            // lastName, then the nested roles.
            return UserRoles(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    Roles.createFromParcel(parcel)
            )
        }

        /**
         * Returns a null-filled array of the requested size, as the Creator contract expects for
         * typed arrays.
         */
        override fun newArray(size: Int): Array<UserRoles?> {
            return arrayOfNulls(size)
        }
    }

}
