/*
 * One detected language entry; language stays null when the field is absent.
 */
package com.telvaro.tribu.core.api.translate.model.detection

import com.google.gson.annotations.SerializedName

data class Detections(

    @field:SerializedName("language")
    val language: String? = null
)
