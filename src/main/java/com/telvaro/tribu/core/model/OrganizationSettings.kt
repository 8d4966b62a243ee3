/*
 * Holds twenty organization settings, nineteen boolean flags and one nullable start-time string,
 * which Gson maps from JSON keys and which stay mutable after creation. writeToParcel flattens
 * every property into one fixed sequence, with each boolean as an int and the string in nineteenth
 * place. createFromParcel reads the values back purely by position, with no keys or markers to
 * line them up. Adding, removing or reordering a property therefore means changing the primary
 * constructor, the no-argument constructor, writeToParcel and createFromParcel together, or every
 * later value will be read into the wrong property.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrganizationSettings(@field:SerializedName("allow_post") var isAllowPost: Boolean,
                                @field:SerializedName("allow_media") var isAllowMedia: Boolean,
                                @field:SerializedName("use_template") var isUseTemplate: Boolean,
                                @field:SerializedName("block_notifications") var isBlockNotifications: Boolean,
                                @field:SerializedName("address_required") var addressRequired: Boolean,
                                @field:SerializedName("gender_required") var genderRequired: Boolean,
                                @field:SerializedName("birthday_required") var birthdayRequired: Boolean,
                                @field:SerializedName("phone_number_required") var phoneNumberRequired: Boolean,
                                @field:SerializedName("israel_id_required") var israelIdRequired: Boolean,
                                @field:SerializedName("israel_id_validation") var israelIdValidation: Boolean,
                                @field:SerializedName("email_required") var emailRequired: Boolean,
                                @field:SerializedName("address_visible") var addressVisible: Boolean,
                                @field:SerializedName("gender_visible") var genderVisible: Boolean,
                                @field:SerializedName("birthday_visible") var birthdayVisible: Boolean,
                                @field:SerializedName("phone_number_visible") var phoneNumberVisible: Boolean,
                                @field:SerializedName("israel_id_visible") var israelIdVisible: Boolean,
                                @field:SerializedName("email_visible") var emailVisible: Boolean,
                                @field:SerializedName("needs_submitting_is_active") var needsSubmittingIsActive: Boolean,
                                @field:SerializedName("time_period_start") var timePeriodStart: String?,
                                @field:SerializedName("hide_contact_info") var hideContactInfo: Boolean) :
    Parcelable {

    // Sets every flag to false and the start time to null. Gson builds objects through a
    // no-argument constructor when one exists, so properties whose keys are missing from the JSON
    // keep these defaults.
    constructor() : this(false, false, false, false,
        false, false, false, false,
        false, false, false, false,
        false, false, false, false,
        false, false, null, false)

    // Returns 0 because no property holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each flag is written as an int, 1 for true and 0 for false. For example, isAllowPost =
        // true writes 1 and isAllowPost = false writes 0.
        dest.writeInt(if (isAllowPost) 1 else 0)
        dest.writeInt(if (isAllowMedia) 1 else 0)
        dest.writeInt(if (isUseTemplate) 1 else 0)
        dest.writeInt(if (isBlockNotifications) 1 else 0)
        dest.writeInt(if (addressRequired) 1 else 0)
        dest.writeInt(if (genderRequired) 1 else 0)
        dest.writeInt(if (birthdayRequired) 1 else 0)
        dest.writeInt(if (phoneNumberRequired) 1 else 0)
        dest.writeInt(if (israelIdRequired) 1 else 0)
        dest.writeInt(if (israelIdValidation) 1 else 0)
        dest.writeInt(if (emailRequired) 1 else 0)
        dest.writeInt(if (addressVisible) 1 else 0)
        dest.writeInt(if (genderVisible) 1 else 0)
        dest.writeInt(if (birthdayVisible) 1 else 0)
        dest.writeInt(if (phoneNumberVisible) 1 else 0)
        dest.writeInt(if (israelIdVisible) 1 else 0)
        dest.writeInt(if (emailVisible) 1 else 0)
        // This is the eighteenth int. The string written next must stay in this exact position,
        // because the reader consumes the values by position only.
        dest.writeInt(if (needsSubmittingIsActive) 1 else 0)
        // writeString accepts null and readString gives null back for it, so an unset start time
        // survives the round trip without a separate presence flag.
        dest.writeString(timePeriodStart)
        // The last property comes after the string. Any new property has to be appended here and
        // read in the matching place in createFromParcel.
        dest.writeInt(if (hideContactInfo) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrganizationSettings> = object : Parcelable.Creator<OrganizationSettings> {
            override fun createFromParcel(`in`: Parcel): OrganizationSettings {
                // Kotlin evaluates arguments from left to right, so each readInt takes the next
                // value in the order writeToParcel wrote it. Any nonzero int becomes true. For
                // example, reading 1 then 0 sets isAllowPost to true and isAllowMedia to false.
                return OrganizationSettings(`in`.readInt() != 0, `in`.readInt() != 0,
                    `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0,
                    `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0,
                    `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0,
                    `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt() != 0,
                    `in`.readString(), `in`.readInt() != 0
                )
            }

            // Returns an array of nulls with the requested length for the framework to fill.
            override fun newArray(size: Int): Array<OrganizationSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
