package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

/**
 * Body of a join with the organization's form (…/user/join/): the answered fields.
 */
data class OrganizationFieldsJoinBody(
    @SerializedName("information")
    val information: List<JoinOrgInfoField>
)
