/*
 * Models a post comment that Gson fills from the fields pk, created_date, user, text and
 * can_delete, and exposes its creation time lazily as a GMT Calendar. It can be passed through a
 * Parcel, with the nested user written and read in place by User's own parcel methods.
 */
package com.telvaro.tribu.core.api.post.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.user.User
import com.telvaro.tribu.core.util.DateTimeHelper
import java.util.Calendar

class PostComment(@SerializedName("pk") val id: Int,
                   @SerializedName("created_date") private val createdDate: String?,
                   @SerializedName("user") val user: User,
                   @SerializedName("text") val text: String?,
                   @SerializedName("can_delete") private val canDelete: Boolean) : Parcelable {

    /**
     * Parsed on first access from createdDate with the pattern yyyy-MM-dd'T'HH:mm:ss, then cached;
     * when the helper gives no date, the field stays null and the next read tries again.
     */
    var dateCreated: Calendar? = null
        get() {
            if (field == null) {
                val dateTimeHelper = DateTimeHelper
                val date = dateTimeHelper.parse(createdDate, "yyyy-MM-dd'T'HH:mm:ss")
                if (date != null) {
                    field = dateTimeHelper.getNewGMTCalendarInstance(date.time)
                }
            }
            return field
        }
        private set

    override fun describeContents(): Int = 0

    /**
     * The order id, createdDate, user, text, canDelete must match createFromParcel; dateCreated is
     * not written because it is rebuilt from createdDate.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(createdDate)
        user.writeToParcel(out, flags)
        out.writeString(text)
        // canDelete is written as 1 or 0 and is read back as true for any nonzero int.
        out.writeInt(if (canDelete) 1 else 0)
    }

    /**
     * Compares only the constructor fields; dateCreated is derived from createdDate, so whether it
     * has been read yet does not affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostComment) return false

        if (id != other.id) return false
        if (createdDate != other.createdDate) return false
        if (user != other.user) return false
        if (text != other.text) return false
        if (canDelete != other.canDelete) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (createdDate?.hashCode() ?: 0)
        result = 31 * result + user.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (if (canDelete) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PostComment(id=$id, createdDate=$createdDate, user=$user, text=$text, canDelete=$canDelete)"
    }

    companion object CREATOR : Parcelable.Creator<PostComment> {
        override fun createFromParcel(parcel: Parcel): PostComment {
            return PostComment(
                    id = parcel.readInt(),
                    createdDate = parcel.readString(),
                    user = User.CREATOR.createFromParcel(parcel),
                    text = parcel.readString(),
                    canDelete = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PostComment?> {
            return arrayOfNulls(size)
        }
    }
}
