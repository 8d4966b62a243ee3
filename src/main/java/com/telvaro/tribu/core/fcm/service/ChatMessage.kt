/*
 * Models a chat message and its author, and moves both through a Parcel by hand. The author is
 * written inline inside the message, after a presence flag, and is read back with Author's own
 * creator, so both classes' read and write orders must stay aligned. The calendar travels as a
 * Java serializable value after all other fields.
 */
package com.telvaro.tribu.core.fcm.service

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Calendar

data class ChatMessage(
    @SerializedName("id") private val id: Int,
    @SerializedName("action") private val action: String?,
    @SerializedName("room_id") private val roomId: Int,
    @SerializedName("date_created_raw") private val dateCreatedRaw: String?,
    @SerializedName("text") val text: String?,
    @SerializedName("it_is_admin") private var isIs_admin: Boolean,
    @SerializedName("user") val user: Author?,
    private var dateCalendar: Calendar?
) : Parcelable{

  /**
   * Author's fields are written and read in a fixed order: id, first name, last name, image.
   */
  data class Author(
      private val id: Int,
      val first_name: String?,
      val last_name: String?,
      private val image: String?
  ) : Parcelable {
    override fun toString(): String {
      return "Author{" +
          "id=" + id +
          ", first_name='" + first_name + '\''.toString() +
          ", last_name='" + last_name + '\''.toString() +
          ", image='" + image + '\''.toString() +
          '}'.toString()
    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(out: Parcel, p1: Int) {
      out.writeInt(id)
      out.writeString(first_name)
      out.writeString(last_name)
      out.writeString(image)
    }

    /**
     * ChatMessage's createFromParcel calls this directly to read an inline author, right after the
     * presence flag.
     */
    companion object CREATOR : Parcelable.Creator<Author> {
      override fun createFromParcel(parcel: Parcel): Author {
        return Author(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString())
      }

      override fun newArray(size: Int): Array<Author?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * The admin flag and dateCalendar are not part of this text.
   */
  override fun toString(): String {
    return "ChatMessage{" +
        "id=" + id +
        ", action='" + action + '\''.toString() +
        ", room_id=" + roomId +
        ", date_created='" + dateCreatedRaw + '\''.toString() +
        ", text='" + text + '\''.toString() +
        ", user=" + user +
        '}'.toString()
  }

  /**
   * Order must match createFromParcel: id, action, room id, raw date, text, admin flag, author,
   * calendar.
   */
  override fun writeToParcel(out: Parcel, p1: Int) {
    out.writeInt(id)
    out.writeString(action)
    out.writeInt(roomId)
    out.writeString(dateCreatedRaw)
    out.writeString(text)
    // The boolean is written as a full int, 1 or 0, and read back as true for any non-zero value.
    out.writeInt(if(isIs_admin) 1 else 0)

    // A leading 1 means Author's fields follow inline, and 0 means no author; the reader checks
    // this flag before touching the author's fields.
    user?.let {
      out.writeInt(1)
      it.writeToParcel(out,p1)
    }  ?: out.writeInt(0)

    // Calendar is Serializable, so a null or a full calendar round-trips through writeSerializable
    // and readSerializable.
    out.writeSerializable(dateCalendar)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ChatMessage> {
    override fun createFromParcel(parcel: Parcel): ChatMessage {
      // Named arguments run in the order written, so they also fix the read order; moving one out
      // of sequence would shift every later field.
      return ChatMessage(
          id = parcel.readInt(),
          action = parcel.readString(),
          roomId = parcel.readInt(),
          dateCreatedRaw = parcel.readString(),
          text = parcel.readString(),
          isIs_admin = parcel.readInt() != 0,
          user = if(parcel.readInt() == 0) null else Author.createFromParcel(parcel),
          dateCalendar = parcel.readSerializable() as Calendar?
      )
    }

    override fun newArray(size: Int): Array<ChatMessage?> {
      return arrayOfNulls(size)
    }
  }


}
