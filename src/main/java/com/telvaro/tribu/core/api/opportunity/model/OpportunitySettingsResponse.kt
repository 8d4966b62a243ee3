/*
 * Holds a single settings flag parsed from JSON, which defaults to false when the key is missing,
 * and implements Parcelable so the object can be placed in Android Bundles and Intents.
 */
package com.telvaro.tribu.core.api.opportunity.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class OpportunitySettingsResponse(
    @SerializedName("free_text_required") val freeTextRequired: Boolean = false
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpportunitySettingsResponse) return false

        if (freeTextRequired != other.freeTextRequired) return false

        return true
    }

    override fun hashCode(): Int {
        return if (freeTextRequired) 1 else 0
    }

    override fun toString(): String {
        return "OpportunitySettingsResponse(freeTextRequired=$freeTextRequired)"
    }

    /**
     * Writes the flag as one Int, 1 or 0, and createFromParcel reads it back as true for any
     * nonzero value. Any added field must be written here and read in createFromParcel in the same
     * order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (freeTextRequired) 1 else 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that the Android framework looks up when it
         * rebuilds the object from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<OpportunitySettingsResponse> = object : Parcelable.Creator<OpportunitySettingsResponse> {
            override fun createFromParcel(parcel: Parcel): OpportunitySettingsResponse {
                return OpportunitySettingsResponse(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<OpportunitySettingsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
