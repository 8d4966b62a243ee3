/*
 * Describes a selectable image or video attachment, identified by a URI and an attachment id, that
 * can travel through a Parcel. writeToParcel and the CREATOR handle the fields in one fixed order,
 * and the nullable type is preceded by a flag int.
 */
package com.telvaro.tribu.core.api.post.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class MediaItem(var uri: Uri = Uri.EMPTY,
                 var preview: String? = null,
                 private var title: String? = null,
                 private var isSelected: Boolean = false,
                 var selectionIndex: Int = -1,
                 var type: Type? = null,
                 var attachmentId: Int = -1) : Parcelable {

    /**
     * Equality needs the exact same class plus matching attachmentId, uri, preview, title and
     * type; isSelected and selectionIndex are left out, so items differing only in selection state
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != MediaItem::class.java) return false

        other as MediaItem

        if (attachmentId != other.attachmentId) return false
        if (uri != other.uri) return false
        if (preview != other.preview) return false
        if (title != other.title) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Hashes the same five fields that equals compares, so equal items always share a hash code.
     */
    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + (preview?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + attachmentId
        return result
    }

    override fun toString(): String {
        return "MediaItem(uri=$uri, preview=$preview, title=$title, isSelected=$isSelected, selectionIndex=$selectionIndex, type=$type, attachmentId=$attachmentId)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(uri, flags)
        out.writeString(preview)
        out.writeString(title)
        // The boolean is written as 1 or 0, and the reading side treats any nonzero int as true.
        out.writeInt(if (isSelected) 1 else 0)
        out.writeInt(selectionIndex)

        // The property is copied into a local so the null check can smart-cast it; a flag of 0
        // marks null, and 1 means the enum name follows.
        val type = type
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(type.name)
        }
        out.writeInt(attachmentId)
    }

    enum class Type {
        IMAGE, VIDEO
    }

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        /**
         * Reads fields in the exact order writeToParcel wrote them; the type name is turned back
         * into the enum with valueOf, so a renamed constant cannot be read from an earlier parcel.
         */
        override fun createFromParcel(parcel: Parcel): MediaItem {
            return MediaItem(
                    uri = parcel.readParcelable(MediaItem::class.java.classLoader),
                    preview = parcel.readString(),
                    title = parcel.readString(),
                    isSelected = parcel.readInt() != 0,
                    selectionIndex = parcel.readInt(),
                    type = if (parcel.readInt() == 0) null else Type.valueOf(parcel.readString()),
                    attachmentId = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MediaItem?> {
            return arrayOfNulls(size)
        }
    }
}
