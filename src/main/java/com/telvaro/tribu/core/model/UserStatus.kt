/*
 * Maps membership statuses to integer codes; Gson reads and writes each constant as its numeric
 * string.
 */
package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

enum class UserStatus(var statusCode: Int) {
    @SerializedName("0")
    REMOVED(0),

    @SerializedName("1")
    JOINED(1),

    @SerializedName("2")
    INVITED(2),

    @SerializedName("3")
    PENDING(3),

    @SerializedName("4")
    REJECTED(4),

    @SerializedName("5")
    LEFT(5);

    companion object
}
