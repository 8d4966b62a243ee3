/*
 * Wraps the list of error information entries that Gson reads from the JSON key "information", and
 * lets that list travel in a Parcel. writeToParcel writes the entry count and then each entry in
 * turn, and CREATOR reads them back in that same order.
 */
package com.telvaro.tribu.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrganizationJoinErrorBody (
    @field:SerializedName("information")
    val infoField : List<JoinOrgErrorInfoField>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so the reader knows how many entries follow; an empty list writes
        // only 0.
        parcel.writeInt(infoField.size)
        for (field in infoField) {
            field.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrganizationJoinErrorBody> {
            override fun createFromParcel(parcel: Parcel): OrganizationJoinErrorBody {
                val parcelSize = parcel.readInt()
                val fieldList = ArrayList<JoinOrgErrorInfoField>(parcelSize)
                // Each entry reads its own values straight from the parcel, so entries must be
                // rebuilt in the order they were written.
                for (i in 0 until parcelSize) {
                    fieldList.add(JoinOrgErrorInfoField.CREATOR.createFromParcel(parcel))
                }
                return OrganizationJoinErrorBody(fieldList)
            }

            override fun newArray(size: Int): Array<OrganizationJoinErrorBody?> {
                return arrayOfNulls(size)
            }
        }
    }
}
