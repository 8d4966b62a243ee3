/*
 * Carries a short opportunity record of ids, texts, a nested SimpleOrganization, status codes and
 * time zone data, parsed from JSON by Gson and passed as a Parcelable. Every property is non-null,
 * so the parcel form has no presence flags: writeToParcel writes the eleven fields in order and
 * createFromParcel reads them back in that same order. The nested organization is handed to
 * SimpleOrganization's own parcel code on both sides. Although this is a data class, equals,
 * hashCode and toString are still overridden by hand over the same eleven fields.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.OpportunityStatus

data class SimpleOpportunity (
    @SerializedName("id")
    val id: Int = -1,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("description")
    val description: String = "",

    @SerializedName("image")
    val image: String = "",

    @SerializedName("organization")
    var organization: SimpleOrganization = SimpleOrganization(),

    @SerializedName("status")
    val status: Int = 0,

    @SerializedName("opportunity_status")
    val opportunityStatus: OpportunityStatus = OpportunityStatus.PENDING,

    @SerializedName("free_text_required")
    private val freeTextRequired: Boolean = false,

    @SerializedName("is_public")
    val isPublic: Boolean = false,

    @SerializedName("timezone_offset")
    private val timeZoneOffset: Int = 0,

    @SerializedName("timezone_name")
    private val timeZoneName: String = "",
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SimpleOpportunity> {
        override fun createFromParcel(parcel: Parcel): SimpleOpportunity {
            // The !! on each readString relies on writeToParcel never writing a null string, which
            // holds because those properties are non-null; a parcel with a null in those positions
            // would throw here. OpportunityStatus is restored by constant name through valueOf,
            // which throws IllegalArgumentException if the name read is not a constant of the
            // enum.
            return SimpleOpportunity(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                SimpleOrganization.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                OpportunityStatus.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SimpleOpportunity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The organization is written inline with no marker, between image and status, so the reader
     * must call SimpleOrganization.CREATOR at exactly that point.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(image)
        organization.writeToParcel(parcel, flags)
        parcel.writeInt(status)
        // Writes the enum's name rather than its ordinal, so reordering the constants does not
        // change decoding, but renaming one does.
        parcel.writeString(opportunityStatus.name)
        // Booleans become 1 or 0 and are read back with != 0.
        parcel.writeInt(if (freeTextRequired) 1 else 0)
        parcel.writeInt(if (isPublic) 1 else 0)
        parcel.writeInt(timeZoneOffset)
        parcel.writeString(timeZoneName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SimpleOpportunity) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (image != other.image) return false
        if (organization != other.organization) return false
        if (status != other.status) return false
        if (opportunityStatus != other.opportunityStatus) return false
        if (freeTextRequired != other.freeTextRequired) return false
        if (isPublic != other.isPublic) return false
        if (timeZoneOffset != other.timeZoneOffset) return false
        if (timeZoneName != other.timeZoneName) return false

        return true
    }

    /**
     * Uses the same multiply-by-31 scheme; status and timeZoneOffset add their Int values directly
     * and booleans add 1 or 0. organization is a var, so reassigning it changes both equality and
     * this hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + organization.hashCode()
        result = 31 * result + status
        result = 31 * result + opportunityStatus.hashCode()
        result = 31 * result + (if (freeTextRequired) 1 else 0)
        result = 31 * result + (if (isPublic) 1 else 0)
        result = 31 * result + timeZoneOffset
        result = 31 * result + timeZoneName.hashCode()
        return result
    }

    override fun toString(): String {
        return "SimpleOpportunity(id=$id, name=$name, description=$description, image=$image, organization=$organization, status=$status, opportunityStatus=$opportunityStatus, freeTextRequired=$freeTextRequired, isPublic=$isPublic, timeZoneOffset=$timeZoneOffset, timeZoneName=$timeZoneName)"
    }
}
