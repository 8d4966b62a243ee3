/*
 * Report states whose Gson names are the codes 0 to 3; statusCode feeds the list query's status
 * filter.
 */
package com.telvaro.tribu.core.api.report.model

import com.google.gson.annotations.SerializedName

enum class EventStatus(var statusCode: Int) {
    @SerializedName("0")
    PREPARATORY(0),

    @SerializedName("1")
    NOT_APPROVED(1),

    @SerializedName("2")
    REJECTED(2),

    @SerializedName("3")
    APPROVED(3);

    companion object
}
