/*
 * Describes a chat attachment that Gson fills from the API's field names and that travels between
 * Android components as a Parcelable. writeToParcel and createFromParcel must keep the same order:
 * id flag and id, file, mime type, size, title, type. smartSize turns the byte count into a
 * readable label, and getSecurePath builds a download address from a chat id and this file's id.
 */
package com.telvaro.tribu.core.model.room.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat
import com.telvaro.tribu.core.serverUrl

data class ChatFile(

    @SerializedName(value = "id")
    val id: Int? = null,

    @SerializedName(value = "file")
    private val file: String? = null,

    @SerializedName(value = "mime_type")
    val mimeType: String,

    @SerializedName(value = "size")
    val size: Long,

    @SerializedName(value = "title")
    val title: String,

    @SerializedName(value = "type")
    val type: String

): Parcelable {

    /**
     * The chat id and this file's id are placed in the path before the text is passed to
     * serverUrl.
     */
    fun getSecurePath(chatId: Int): String {
        return serverUrl("https://general-api.chat-service.example/2.0/chats/$chatId/attachments/$id/download/")
    }

    /**
     * Uses decimal steps of 1000 and a strict greater-than test, so 2,500,000 gives "2.50 MB" but
     * exactly 1000 gives "1000.00 Bytes". DecimalFormat follows the default locale, so the decimal
     * separator may be a comma.
     */
    val smartSize: String
        get() {
            val kb = size / 1000.0
            val mb = size / 1000.0 / 1000.0
            val gb = size / 1000.0 / 1000.0 / 1000.0
            val tb = size / 1000.0 / 1000.0 / 1000.0 / 1000.0
            val format = DecimalFormat("0.00")
            return if (tb > 1) {
                format.format(tb) + " TB"
            } else if (gb > 1) {
                format.format(gb) + " GB"
            } else if (mb > 1) {
                format.format(mb) + " MB"
            } else if (kb > 1) {
                "" + format.format(kb) + " KB"
            } else {
                format.format(size.toDouble()) + " Bytes"
            }
        }

    companion object CREATOR : Parcelable.Creator<ChatFile> {
        override fun createFromParcel(parcel: Parcel): ChatFile {
            // The first readInt is the presence flag, and the id is read only when that flag is
            // non-zero.
            return ChatFile(
                    id = if (parcel.readInt() == 0) null else parcel.readInt(),
                    file = parcel.readString(),
                    mimeType = parcel.readString()!!,
                    size = parcel.readLong(),
                    title = parcel.readString()!!,
                    type = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChatFile?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each write here must line up in type and order with the reads in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // A presence flag precedes the id, as read back in createFromParcel
            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id)
            }
            writeString(file)
            writeString(mimeType)
            writeLong(size)
            writeString(title)
            writeString(type)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
