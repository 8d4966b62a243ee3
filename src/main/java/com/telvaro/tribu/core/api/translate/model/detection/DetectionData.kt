/*
 * Top-level Gson model of a detection response, wrapping its data object.
 */
package com.telvaro.tribu.core.api.translate.model.detection

import com.google.gson.annotations.SerializedName

data class DetectionData(

    @field:SerializedName("data")
    val data: Data? = Data()
)
