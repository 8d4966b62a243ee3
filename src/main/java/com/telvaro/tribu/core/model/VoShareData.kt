/*
 * Holds share data for the item named by voId; Gson writes keys with a leading dollar sign, and
 * desktop_url and og_type default when not passed.
 */
package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

data class VoShareData(
    @SerializedName("vo_id") val voId: String,
    @SerializedName("\$desktop_url") val desktop_url: String = "https://app.volunteer-hub.example/auth",
    @SerializedName("\$og_type") val og_type: String = "website",
    @SerializedName("\$og_title") val og_title: String,
    @SerializedName("\$og_description") val og_description: String,
    @SerializedName("\$og_image_url") val og_image: String,
    @SerializedName("\$org_id") val orgId: String
)
