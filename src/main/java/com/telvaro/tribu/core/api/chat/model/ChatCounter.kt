/*
 * Holds unread chat counts that Gson parses from snake_case keys. It is Parcelable, only the total
 * is public, and each count defaults to zero.
 */
package com.telvaro.tribu.core.api.chat.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChatCounter(
    @SerializedName("unread")
    val unread: Int = 0,
    @SerializedName("organization_unread")
    private var organizationUnread: Int = 0,
    @SerializedName("group_unread")
    private var groupUnread: Int = 0,
    @SerializedName("opportunity_unread")
    private var opportunityUnread: Int = 0,
    @SerializedName("personal_unread")
    private var personalUnread: Int = 0
) : Parcelable
