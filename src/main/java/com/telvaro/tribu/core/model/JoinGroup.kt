package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

/**
 * Reply to joining an organization group. On success status tells whether the user joined or waits
 * for approval; a 400 reply carries the rejected form fields under "error".
 */
data class JoinGroup(
    @SerializedName("status")
    val status: UserStatus? = null,
    @SerializedName("error")
    val errorInformation: OrganizationJoinErrorBody? = null
)
