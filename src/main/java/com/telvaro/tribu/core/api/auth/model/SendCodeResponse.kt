/*
 * Gson-mapped reply to a code request; absent fields default to an empty phone number and false.
 */
package com.telvaro.tribu.core.api.auth.model

import com.google.gson.annotations.SerializedName

data class SendCodeResponse(
    @SerializedName("phone_number")
    val phoneNumber: String = "",
    @SerializedName("is_used")
    val isUsed: Boolean = false
)
