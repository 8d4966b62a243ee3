/*
 * OpportunityInfoModel extends BaseOpportunityModel with the owning organization, whether active
 * consents exist, and the list of consents, all filled from JSON by Gson. Its Parcel form writes
 * the organization's fields and each consent's fields inline. CREATOR must therefore call the
 * matching creators in exactly the order writeToParcel used.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel.ParentOrganization

data class OpportunityInfoModel(
    @SerializedName("owner") var parentOrganization: ParentOrganization? = null,
    @SerializedName("have_active_consents") var haveActiveConsents: Boolean = false,
    @SerializedName("consents") var consents: List<OpportunityConsent> = emptyList()
) : BaseOpportunityModel() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var into a local lets the null check smart-cast it, because a mutable
        // property cannot be smart-cast.
        val organization = parentOrganization
        if (organization == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            organization.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (haveActiveConsents) 1 else 0)
        // The list is written as a count followed by each consent's fields, with no type tag. Two
        // consents give the int 2 followed by two consent records, which the reader decodes with
        // OpportunityConsent.CREATOR.
        parcel.writeInt(consents.size)
        consents.forEach { consent ->
            consent.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<OpportunityInfoModel> {
        override fun createFromParcel(parcel: Parcel): OpportunityInfoModel {
            return OpportunityInfoModel(
                if (parcel.readInt() == 0) null else ParentOrganization.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                run {
                    val size = parcel.readInt()
                    ArrayList<OpportunityConsent>(size).apply {
                        repeat(size) {
                            add(OpportunityConsent.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<OpportunityInfoModel?> {
            return arrayOfNulls(size)
        }
    }

}
