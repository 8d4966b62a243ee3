package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON numbers to constants through SerializedName; statusCode holds the same number
 * (the "opportunity_statuses" search filter and the manages list compare it).
 */
enum class OpportunityStatus(val statusCode: Int) {
    @SerializedName("0")
    PENDING(0),

    @SerializedName("1")
    ACTIVE(1),

    @SerializedName("2")
    REJECTED(2),

    @SerializedName("3")
    EXPIRED(3),

    @SerializedName("4")
    FULL(4),

    @SerializedName("5")
    DELETED(5)
}
