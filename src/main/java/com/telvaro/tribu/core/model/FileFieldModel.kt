package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

/**
 * The value of a file field in the join form: the name the file was uploaded under and the
 * original file name without its extension.
 */
data class FileFieldModel(
    @SerializedName("file")
    val file: String,
    @SerializedName("name")
    val name: String
)
