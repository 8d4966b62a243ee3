/*
 * Gson-mapped reply to code verification; confirmLoginCode copies signupToken into preferences.
 */
package com.telvaro.tribu.core.api.auth.model

import com.google.gson.annotations.SerializedName

data class SignupCodeResponse(
    @SerializedName("signup_token")
    val signupToken: String = "",
    @SerializedName("phone_number")
    private val phoneNumber: String = ""
)
