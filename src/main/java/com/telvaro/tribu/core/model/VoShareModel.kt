/*
 * Pairs a branch key with the share data nested under "data".
 */
package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

data class VoShareModel(
    @SerializedName("branch_key") val branch_key: String,
    @SerializedName("data") val data: VoShareData
)
