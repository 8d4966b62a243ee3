/*
 * One Gson-parsed history response for a room: its action, room id, count, id__lt value and
 * messages. It is Parcelable with every field private, so it is only carried around, as in
 * ChatEvent.History.
 */
package com.telvaro.tribu.core.api.chat.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChatHistory(
    @SerializedName("action")
    private var action: String? = null,
    @SerializedName("room_id")
    private var roomId: Int = 0,
    @SerializedName("count")
    private val count: Int = 0,
    @SerializedName("id__lt")
    private val id__lt: String? = null,
    @SerializedName("results")
    private val results: List<ChatMessage>? = null,
) : Parcelable
