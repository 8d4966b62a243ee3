package com.telvaro.tribu.core.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.opportunity.Group
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import kotlinx.parcelize.Parcelize

/**
 * An admin as the chat and admin-list endpoints return it. The relations endpoint also fills the
 * organizations, opportunities and groups the admin manages; chatRoom is the existing chat with
 * this admin, if any.
 */
@Parcelize
data class AdminProfileModel(
    @SerializedName(value = "id", alternate = ["pk"])
    val id: Int = 0,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("chat_room")
    var chatRoom: ChatRoom? = null,
    @SerializedName("organizations")
    val organizations: List<SimpleOrganization>? = null,
    @SerializedName("opportunities")
    val opportunities: List<SimpleOpportunity>? = null,
    @SerializedName("groups")
    val groups: List<Group>? = null
) : Parcelable {

    /**
     * First name, then last name; a missing part is left out.
     */
    val fullName: String
        get() = listOfNotNull(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
}
