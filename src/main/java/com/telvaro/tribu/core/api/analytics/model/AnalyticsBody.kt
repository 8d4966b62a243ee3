/*
 * Batches analytics events into one Gson-serialized object under the "events" key.
 */
package com.telvaro.tribu.core.api.analytics.model

import com.google.gson.annotations.SerializedName

data class AnalyticsBody(
    @SerializedName("events") val events: List<AnalyticsEvent>
)
