package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

/**
 * One answered field of the join form: the field id and its value (text, number, ids of the chosen
 * options, a FileFieldModel or a JoinOrgAddressFieldModel, as the field type gives).
 */
data class JoinOrgInfoField(
    @SerializedName("id")
    val fieldId: Int,
    @SerializedName("value")
    val value: Any?
)
