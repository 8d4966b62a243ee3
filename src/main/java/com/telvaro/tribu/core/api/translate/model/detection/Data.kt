/*
 * Gson model for the detection payload, holding a nested list of Detections entries.
 */
package com.telvaro.tribu.core.api.translate.model.detection

import com.google.gson.annotations.SerializedName

data class Data(

    @field:SerializedName("detections")
    val detections: ArrayList<ArrayList<Detections>> = ArrayList()
)
