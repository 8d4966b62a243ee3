package com.telvaro.tribu.core.model

/**
 * One row of the "manages" list on an admin's profile. status is the opportunity status code and
 * is only set for opportunities.
 */
data class AdminManagesAdapterModel(
    val title: String,
    val image: String?,
    val id: Int,
    val type: ManagesAdapterType,
    val status: Int? = null
) {
    enum class ManagesAdapterType {
        ORGANIZATION, OPPORTUNITY, GROUP
    }
}
