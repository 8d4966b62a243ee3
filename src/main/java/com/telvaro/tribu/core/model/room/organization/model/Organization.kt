/*
 * Models an organization that arrives as JSON through Gson field names and travels between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the same
 * fields in the same order. Each nullable double, list or nested object is preceded by an int flag
 * of 0 or 1. Equality and hashing rest on id alone. The nested Category uses the same Parcelable
 * scheme and compares all its fields, while OrganizationStatus maps numeric JSON codes to
 * constants.
 */
package com.telvaro.tribu.core.model.room.organization.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.user.User

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, so fields missing from the JSON keep these defaults; the JSON keys address1 and
 * category_full feed location and category.
 */
class Organization constructor(@SerializedName("id") val id: Int = -1,
                               @SerializedName("name") val name: String = "",
                               @SerializedName("description") val description: String? = "",
                               @SerializedName("image") val image: String? = "",
                               @SerializedName("background_image") private val backgroundImage: String? = "",
                               @SerializedName("address1") val location: String? = "",
                               @SerializedName("latitude") val latitude: Double? = 0.0,
                               @SerializedName("longitude") val longitude: Double? = 0.0,
                               @SerializedName("phone_number") val phoneNumber: String? = "",
                               @SerializedName("email") val email: String? = "",
                               @SerializedName("website") private val website: String? = "",
                               @SerializedName("university") private val university: String? = "",
                               @SerializedName("status") val status: UserStatus = UserStatus.PENDING,
                               @SerializedName("users") private val users: List<User>? = null,
                               @SerializedName("contact") private val contact: String? = "",
                               @SerializedName("joined_date") private val joinedDate: String? = "",
                               @SerializedName("category_full") val category: Category? = null,
                               @SerializedName("settings") var settings: OrganizationSettings? = null,
                               @SerializedName("pending_status_approval_required") private val isPendingStatusApprovalRequired: Boolean = false,
                               @SerializedName("is_hidden") val isHidden: Boolean = false,
                               @SerializedName("joined_public_vo_cnt") private val joinedPublicVoCnt: Int = 0,
                               @SerializedName("joined_vo_cnt") private val joinedVoCnt: Int = 0,
                               @SerializedName("is_municipality") val isMunicipality: Boolean = false): Parcelable {

    // Hidden organizations show no name
    fun getFullName(): String {
        return if (isHidden) "" else name
    }

    fun hasLocation(): Boolean {
        // Both coordinates must be non-null and nonzero; for example latitude 0.0 with longitude
        // 12.5 returns false, so a point on the equator or prime meridian counts as having no
        // location.
        return longitude != null && longitude != 0.0 && latitude != null && latitude != 0.0
    }

    override fun equals(other: Any?): Boolean {
        // Two organizations are equal when their ids match, whatever their other fields; for null
        // or a non-Organization argument the call falls back to identity, which yields false.
        return if (other != null && other is Organization) id == other.id else super.equals(other)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (backgroundImage?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (website?.hashCode() ?: 0)
        result = 31 * result + (university?.hashCode() ?: 0)
        result = 31 * result + status.hashCode()
        result = 31 * result + (users?.hashCode() ?: 0)
        result = 31 * result + (contact?.hashCode() ?: 0)
        result = 31 * result + (joinedDate?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (settings?.hashCode() ?: 0)
        result = 31 * result + (if (isPendingStatusApprovalRequired) 1 else 0)
        result = 31 * result + (if (isHidden) 1 else 0)
        result = 31 * result + joinedPublicVoCnt
        result = 31 * result + joinedVoCnt
        result = 31 * result + (if (isMunicipality) 1 else 0)
        // The returned hash is the id alone, which keeps it consistent with equals: two instances
        // with id 7 but different names both hash to 7 and compare equal.
        return id
    }

    override fun toString(): String {
        return "Organization(id=$id, name=$name, description=$description, image=$image, backgroundImage=$backgroundImage, location=$location, latitude=$latitude, longitude=$longitude, phoneNumber=$phoneNumber, email=$email, website=$website, university=$university, status=$status, users=$users, contact=$contact, joinedDate=$joinedDate, category=$category, settings=$settings, isPendingStatusApprovalRequired=$isPendingStatusApprovalRequired, isHidden=$isHidden, joinedPublicVoCnt=$joinedPublicVoCnt, joinedVoCnt=$joinedVoCnt, isMunicipality=$isMunicipality)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Fields are written in a fixed order that createFromParcel reads back step for step;
        // adding, removing or reordering a field here without the same change there shifts every
        // later read.
        out.writeInt(id)
        out.writeString(name)
        out.writeString(description)
        out.writeString(image)
        out.writeString(backgroundImage)
        out.writeString(location)

        // A nullable double has no parcel null value, so an int flag comes first: 0 means null and
        // nothing follows, 1 means the double follows.
        if (latitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(latitude)
        }

        if (longitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(longitude)
        }

        out.writeString(phoneNumber)
        out.writeString(email)
        out.writeString(website)
        out.writeString(university)
        // The status is stored by constant name and restored with valueOf, so renaming a
        // UserStatus constant breaks reading any parcel holding the old name.
        out.writeString(status.name)

        // The list is written as a presence flag, then its size, then each User in turn; the
        // reader uses the size to know how many User records to consume.
        if (users == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(users.size)
            for (user in users) {
                user.writeToParcel(out, flags)
            }
        }

        out.writeString(contact)
        out.writeString(joinedDate)

        // category is a val, so the null check smart-casts it and its fields can be written
        // directly after the 1 flag.
        if (category == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            category.writeToParcel(out, flags)
        }
        if (settings == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // settings is a var, so Kotlin cannot smart-cast it after the null check and the safe
            // call is needed even though the flag already said it is present.
            settings?.writeToParcel(out, flags)
        }
        // Booleans go out as 1 or 0 and are read back as true for any nonzero int.
        out.writeInt(if (isPendingStatusApprovalRequired) 1 else 0)
        out.writeInt(if (isHidden) 1 else 0)
        out.writeInt(joinedPublicVoCnt)
        out.writeInt(joinedVoCnt)
        out.writeInt(if (isMunicipality) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Organization> {
            override fun createFromParcel(parcel: Parcel): Organization {
                val id = parcel.readInt()
                // The name property is a non-null String, so writeToParcel always writes a value
                // here and the assertion holds for parcels it produced.
                val name = parcel.readString()!!
                val description = parcel.readString()
                val image = parcel.readString()
                val backgroundImage = parcel.readString()
                val location = parcel.readString()
                // Each flag int is read before its optional value; a 0 flag skips the read and
                // yields null, matching the branch taken when writing.
                val latitude = if (parcel.readInt() == 0) null else parcel.readDouble()
                val longitude = if (parcel.readInt() == 0) null else parcel.readDouble()
                val phoneNumber = parcel.readString()
                val email = parcel.readString()
                val website = parcel.readString()
                val university = parcel.readString()
                // valueOf throws IllegalArgumentException when the stored name matches no
                // UserStatus constant.
                val status = UserStatus.valueOf(parcel.readString()!!)
                val users: ArrayList<User>?
                if (parcel.readInt() == 0) {
                    users = null
                } else {
                    val size = parcel.readInt()
                    // The list is presized from the stored count, and exactly that many User
                    // records are consumed so the following contact string lines up.
                    users = ArrayList(size)
                    for (i in 0 until size) {
                        users.add(User.CREATOR.createFromParcel(parcel))
                    }
                }
                val contact = parcel.readString()
                val joinedDate = parcel.readString()
                val category = if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel)
                val settings = if (parcel.readInt() == 0) null else OrganizationSettings.CREATOR.createFromParcel(parcel)
                val isPendingStatusApprovalRequired = parcel.readInt() != 0
                val isHidden = parcel.readInt() != 0
                val joinedPublicVoCnt = parcel.readInt()
                val joinedVoCnt = parcel.readInt()
                val isMunicipality = parcel.readInt() != 0
                // Arguments are passed positionally in the constructor's parameter order, so each
                // local must sit in its matching slot.
                return Organization(id, name, description, image, backgroundImage, location, latitude, longitude,
                        phoneNumber, email, website, university, status, users, contact, joinedDate, category,
                        settings, isPendingStatusApprovalRequired, isHidden, joinedPublicVoCnt, joinedVoCnt,
                        isMunicipality)
            }

            override fun newArray(size: Int) = arrayOfNulls<Organization>(size)
        }
    }

    // The SerializedName values let Gson map the JSON strings "0", "1" and "2" to these constants;
    // statusCode holds the same number as an int.
    enum class OrganizationStatus(var statusCode: Int) {
        @SerializedName("0") DRAFT(0),
        @SerializedName("1") PUBLISHED(1),
        @SerializedName("2") DELETED(2);

        companion object {

        }
    }

    // A category parsed from the category_full object, compared and hashed on all three fields and
    // parcelled as id, name, image.
    class Category(@SerializedName("id") val id: Int = 0,
                   @SerializedName("name") val name: String? = null,
                   @SerializedName("image") private val image: String? = null): Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Category) return false

            if (id != other.id) return false
            if (name != other.name) return false
            if (image != other.image) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (image?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Category(id=$id, name=$name, image=$image)"
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(id)
            out.writeString(name)
            out.writeString(image)
        }

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Category> {
                // Kotlin evaluates arguments left to right, so the int and two strings are read in
                // the same order writeToParcel wrote them.
                override fun createFromParcel(parcel: Parcel) =
                        Category(parcel.readInt(), parcel.readString(), parcel.readString())
                override fun newArray(size: Int) = arrayOfNulls<Category>(size)
            }
        }
    }

}
