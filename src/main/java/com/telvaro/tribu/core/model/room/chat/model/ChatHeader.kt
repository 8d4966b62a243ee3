/*
 * Holds a chat member's header data, read from JSON through Gson names and passed as a Parcelable.
 * headerUserId sits outside the constructor, so it is left out of the data-class equals, hashCode,
 * copy and toString. The parcel order is admin list, names, image, admin flag, role flag and role,
 * then the user id last.
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName

data class ChatHeader(

    @SerializedName(value = "admin_for")
    val adminFor: List<String>?,

    @SerializedName(value = "first_name")
    val firstName: String?,

    @SerializedName(value = "image")
    val image: String?,

    @SerializedName(value = "is_admin")
    val isAdmin: Boolean,

    @SerializedName(value = "last_name")
    val lastName: String?,

    @SerializedName(value = "role")
    val role: ChatRoleType?
        )
    : Parcelable {

    @Ignore
    @SerializedName(value = "user_id")
    var headerUserId: Int = 0

    companion object CREATOR : Parcelable.Creator<ChatHeader> {
        /**
         * headerUserId is read inside apply, after the constructor has read all earlier fields, so
         * it must stay the last value in the parcel.
         */
        override fun createFromParcel(parcel: Parcel): ChatHeader {
            return ChatHeader(
                adminFor = parcel.createStringArrayList(),
                firstName = parcel.readString(),
                image = parcel.readString(),
                isAdmin = parcel.readInt() != 0,
                lastName = parcel.readString(),
                role = if (parcel.readInt() == 0) null else ChatRoleType.CREATOR.createFromParcel(parcel)
            ).apply { headerUserId = parcel.readInt() }
        }

        override fun newArray(size: Int): Array<ChatHeader?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeStringList(adminFor)
            writeString(firstName)
            writeString(image)
            // Parcel has no boolean write here, so the flag is stored as 1 or 0 and read back with
            // != 0.
            writeInt(if (isAdmin) 1 else 0)
            writeString(lastName)
            // A 0 or 1 flag comes before the role, and the role then writes its own fields for
            // ChatRoleType.CREATOR to read.
            if (role == null) {
                writeInt(0)
            } else {
                writeInt(1)
                role.writeToParcel(out, flags)
            }
            // This is written last to match the reader, which reads it after building the object.
            writeInt(headerUserId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
