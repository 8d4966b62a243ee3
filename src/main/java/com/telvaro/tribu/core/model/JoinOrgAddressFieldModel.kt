package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

/**
 * The value of an address field in the join form.
 */
data class JoinOrgAddressFieldModel(
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null
)
