package com.telvaro.tribu.core.model.room.organization.model.dynamicfields

import com.google.gson.annotations.SerializedName

/**
 * One field of an organization's join form. type.id is an AdditionalFieldType id; choices are the
 * options of dropdown and checkbox fields; policyUrl is the document a terms-of-use field links to.
 */
data class AdditionalFieldModel(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("type")
    val type: PairParam = PairParam(),
    @SerializedName("is_required")
    val isRequired: Boolean = false,
    @SerializedName("is_visible")
    val isVisible: Boolean = false,
    @SerializedName("choices")
    val choices: MutableList<PairParam> = mutableListOf(),
    @SerializedName("email_validation")
    val emailValidation: Boolean = false,
    @SerializedName("israel_id_validation")
    val israelIdValidation: Boolean = false,
    @SerializedName("policy_url")
    val policyUrl: String? = null
)
