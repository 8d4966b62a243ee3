/*
 * Carries an organization summary with an id, a name, an optional image and membership status, and
 * two join counters, for Gson parsing and Parcelable transfer. The parcel layout is id, name,
 * image, a status block, then the two counters. SimpleOpportunity embeds this layout inside its
 * own parcel, so any change here shifts every field that follows the organization there.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.UserStatus

data class SimpleOrganization (
    @SerializedName("id")
    val id: Int = -1,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("image")
    val image: String? = "",

    @SerializedName("status")
    val status: UserStatus? = UserStatus.REMOVED,

    @SerializedName("joined_public_vo_cnt")
    var joinedPublicVoCnt: Int = 0,

    @SerializedName("joined_vo_cnt")
    var joinedVoCnt: Int = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SimpleOrganization> {
        /**
         * image is read without !! because Parcel returns null for a null string; status uses a
         * presence flag and then its constant name through valueOf.
         */
        override fun createFromParcel(parcel: Parcel): SimpleOrganization {
            return SimpleOrganization(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else UserStatus.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SimpleOrganization?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(image)
        // A null status writes only 0, while UserStatus.REMOVED, for example, writes 1 followed by
        // the string REMOVED.
        if (status == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeString(status.name)
        }
        // Both counters are vars and feed equals and hashCode, so changing either one changes how
        // the object compares and hashes.
        parcel.writeInt(joinedPublicVoCnt)
        parcel.writeInt(joinedVoCnt)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SimpleOrganization) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (image != other.image) return false
        if (status != other.status) return false
        if (joinedPublicVoCnt != other.joinedPublicVoCnt) return false
        if (joinedVoCnt != other.joinedVoCnt) return false

        return true
    }

    /**
     * Null image or status adds 0 to the running 31-multiplied sum, matching the null-equals-null
     * rule in equals.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + joinedPublicVoCnt
        result = 31 * result + joinedVoCnt
        return result
    }

    override fun toString(): String {
        return "SimpleOrganization(id=$id, name=$name, image=$image, status=$status, joinedPublicVoCnt=$joinedPublicVoCnt, joinedVoCnt=$joinedVoCnt)"
    }
}
