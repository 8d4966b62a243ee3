/*
 * Models a chat message that Gson fills from JSON and Room stores, with the user's columns
 * embedded under the "user" prefix and the attachments, link text and opportunity id kept out of
 * the table by @Ignore. It is parcelled by hand, so writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, and a new field has to go into both at the
 * same position.
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.user.User
import com.telvaro.tribu.core.util.DateTimeHelper
import java.util.Date

data class ChatMessage(
    @SerializedName("id")
    var id: Int = 0,
    @ColumnInfo(name = "room_id")
    @SerializedName("room_id")
    var roomId: Int = 0,
    @SerializedName("text")
    var text: String? = null,
    @SerializedName("date_created")
    var dateCreated: String? = null,
    @SerializedName("is_admin")
    var isAdmin: Boolean = false,
    @Embedded(prefix = "user")
    @SerializedName("user")
    var user: User? = null,
    @Ignore
    @SerializedName("attachments")
    var attachments: MutableList<ChatFile> = mutableListOf(),
    @Ignore
    @SerializedName("link_text")
    val linkText: String? = null,
    @Ignore
    @SerializedName("opportunity_id")
    val opportunityId: Int = 0
) : Parcelable {

    // Parsed lazily from dateCreated and cached
    @Ignore
    private var _date: Date? = null
    /**
     * The date is parsed on first read, but a null result is not cached, so a null or unparseable
     * dateCreated is parsed again on each access. Because _date is declared in the class body, it
     * is left out of equals, hashCode and copy, and it is not parcelled.
     */
    val date: Date?
        get() {
            if (_date == null) {
                _date = DateTimeHelper.parse(dateCreated, "yyyy-MM-dd'T'HH:mm:ss")
            }
            return _date
        }

    /**
     * Reads in the order writeToParcel writes, with a 0/1 flag before the optional user and a
     * count before the attachments; a count of 2, for example, reads two ChatFile entries.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt().let { if (it == 0) null else User.createFromParcel(parcel)!! },
        mutableListOf<ChatFile>().also {
            repeat(parcel.readInt()) {_ -> it.add(ChatFile.createFromParcel(parcel)!!) }
        },
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(roomId)
        parcel.writeString(text)
        parcel.writeString(dateCreated)
        parcel.writeInt(if (isAdmin) 1 else 0)
        // The flag lets the constructor tell a missing user from one whose fields follow.
        if (user == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            user!!.writeToParcel(parcel, flags)
        }
        parcel.writeInt(attachments.size)
        attachments.forEach { chatFile -> chatFile.writeToParcel(parcel, flags) }
        parcel.writeString(linkText)
        parcel.writeInt(opportunityId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatMessage> {
        override fun createFromParcel(parcel: Parcel): ChatMessage {
            return ChatMessage(parcel)
        }

        override fun newArray(size: Int): Array<ChatMessage?> {
            return arrayOfNulls(size)
        }
    }
}
