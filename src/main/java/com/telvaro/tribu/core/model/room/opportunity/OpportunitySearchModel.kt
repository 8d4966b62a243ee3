/*
 * OpportunitySearchModel extends BaseOpportunityModel with an owner id and an optional parent
 * organization, filled from JSON by Gson. Each of the two is carried through a Parcel as a
 * presence flag followed by its value.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel.ParentOrganization

data class OpportunitySearchModel(
    @SerializedName("owner") var owner: Int? = 0,
    @SerializedName("parent_organization") var parentOrganization: ParentOrganization? = null
) : BaseOpportunityModel() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy allows a smart cast of the mutable property. A null owner writes only
        // flag 0, so no value follows it.
        val ownerValue = owner
        if (ownerValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ownerValue)
        }
        val organization = parentOrganization
        if (organization == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // After flag 1, the organization writes its own fields inline, so the reader passes
            // the same Parcel to ParentOrganization.CREATOR at this point.
            organization.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<OpportunitySearchModel> {
        override fun createFromParcel(parcel: Parcel): OpportunitySearchModel {
            // Owner 7 with no organization writes 1, 7, 0, and these reads take those values back
            // in the same order.
            return OpportunitySearchModel(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() != 0) ParentOrganization.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<OpportunitySearchModel?> {
            return arrayOfNulls(size)
        }
    }

}
