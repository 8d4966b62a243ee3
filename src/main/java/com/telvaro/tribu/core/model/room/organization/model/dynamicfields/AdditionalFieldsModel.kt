package com.telvaro.tribu.core.model.room.organization.model.dynamicfields

import com.google.gson.annotations.SerializedName

/**
 * GET organizations/{pk}/fields/: the personal (default) fields and the organization's own
 * (custom) fields of its join form.
 */
data class AdditionalFieldsModel(
    @SerializedName("default_fields")
    val defaultFields: List<AdditionalFieldModel> = emptyList(),
    @SerializedName("custom_fields")
    val customFields: List<AdditionalFieldModel> = emptyList()
)
