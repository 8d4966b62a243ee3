/*
 * Holds one chat as it arrives from the server, is stored locally and is passed between Android
 * components. Gson fills the fields by their serialized names, and Room stores all but the @Ignore
 * fields in the "chats" table. The parcel pair writeToParcel and CREATOR.createFromParcel copy
 * every field, including the ignored ones, and must keep the same field order and null flags,
 * since a parcel carries no field names.
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization

@Entity(tableName = "chats")
data class ChatRoom(
    @PrimaryKey @SerializedName("id") var id: Int = 0,
    @SerializedName("type") var type: ChatType? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("image") var image: String? = null,
    @SerializedName("date_created") var dateCreated: String? = null,
    @Embedded(prefix = "last_message") @SerializedName("last_message") var lastMessage: ChatMessage? = null,
    @SerializedName("unread_counter") var unreadCounter: Int = 0,
    @Embedded(prefix = "permissions") @SerializedName("permissions") var permissions: ChatPermissions? = null,
    @SerializedName("is_chat_with_admin") var isChatWithAdmin: Boolean = false,
    @Embedded(prefix = "header") @SerializedName("header") var chatHeader: ChatHeader? = null,
    @Ignore @SerializedName("user_id") private var userId: Int = 0,
    @Ignore @SerializedName("admins_count") val adminsCount: Int? = null,
    @Ignore @SerializedName("volunteers_count") val volunteersCount: Int? = null,
    @Ignore @SerializedName("organization") val organization: SimpleOrganization? = null
) : Parcelable {

    /**
     * A chat without a permissions object reports posting as not allowed.
     */
    fun isAllowPost(): Boolean = permissions?.allow_post ?: false

    /**
     * Gives null rather than a default level when permissions is missing, so callers pick their
     * own fallback.
     */
    fun getDeletePermission(): PermissionMessageDelete? = permissions?.message_delete

    /**
     * PERSONAL shares the admin icon; TRIBU or a null type reaches the else branch, which gives
     * the admin icon only when isChatWithAdmin is set and otherwise 0, meaning no resource, e.g.
     * TRIBU with isChatWithAdmin false returns 0.
     */
    fun getChatErrorImage(): Int {
        return when (type) {
            ChatType.ORGANIZATION -> R.drawable.ic_chat_org_image
            ChatType.OPPORTUNITY -> R.drawable.ic_chat_vo_image
            ChatType.GROUP -> R.drawable.ic_chat_group_image
            ChatType.PERSONAL -> R.drawable.ic_chat_admin_image
            else -> if (isChatWithAdmin) R.drawable.ic_chat_admin_image else 0
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatRoom> {
            // Each nullable value is preceded by a presence flag (0 = null)
            override fun createFromParcel(parcel: Parcel): ChatRoom = ChatRoom(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else ChatType.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else ChatMessage.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else ChatPermissions.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else ChatHeader.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else SimpleOrganization.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<ChatRoom?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Fields go out in constructor order; each nullable object or Int gets a flag, 0 for null, or
     * 1 followed by its value, and the Boolean goes as 1 or 0. For example, a room with id 5, no
     * type and name "a" starts 5, 0, "a". Strings get no flag because writeString handles null
     * itself.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        if (type == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            type!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(dateCreated)
        if (lastMessage == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            lastMessage!!.writeToParcel(parcel, flags)
        }
        parcel.writeInt(unreadCounter)
        if (permissions == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            permissions!!.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (isChatWithAdmin) 1 else 0)
        if (chatHeader == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            chatHeader!!.writeToParcel(parcel, flags)
        }
        // userId is written although Room ignores it, so a parceled room keeps the value parsed
        // from JSON.
        parcel.writeInt(userId)
        if (adminsCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(adminsCount)
        }
        if (volunteersCount == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(volunteersCount)
        }
        if (organization == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            organization.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
