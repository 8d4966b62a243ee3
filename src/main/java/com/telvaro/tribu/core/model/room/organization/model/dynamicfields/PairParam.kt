package com.telvaro.tribu.core.model.room.organization.model.dynamicfields

import com.google.gson.annotations.SerializedName

/**
 * An id with its display name: an option of a choice field, or a field's type.
 */
data class PairParam(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("name")
    val name: String? = null
)
