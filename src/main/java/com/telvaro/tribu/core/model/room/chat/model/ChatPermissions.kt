/*
 * Holds a chat's posting and message-deletion permissions and parcels them by hand, writing
 * allow_post as 0 or 1 and putting a 0/1 presence flag before the optional delete rule.
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable

data class ChatPermissions(
    val allow_post: Boolean = false,
    val message_delete: PermissionMessageDelete? = null,
) : Parcelable {

    /**
     * Must read fields in exactly the order writeToParcel writes them, and a flag of 0 leaves
     * message_delete null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt().let { if (it == 0) null else PermissionMessageDelete.createFromParcel(parcel)!! },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (allow_post) 1 else 0)
        if (message_delete == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            message_delete.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatPermissions> {
        override fun createFromParcel(parcel: Parcel): ChatPermissions {
            return ChatPermissions(parcel)
        }

        override fun newArray(size: Int): Array<ChatPermissions?> {
            return arrayOfNulls(size)
        }
    }
}
