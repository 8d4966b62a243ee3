/*
 * Holds the fields shown for a chat push notification and moves them through a Parcel. The from
 * factory builds one from raw push data in which room is a JSON string, and leaves chatType at its
 * default of -1 because it is not passed.
 */
package com.telvaro.tribu.core.fcm.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class PushMessage(
    @SerializedName("title") val title: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("image") val image: String? = null,
    @SerializedName("id") val id: Int = -1,
    @SerializedName("type") private val chatType: Int = -1

) : Parcelable {

  /**
   * Order must match createFromParcel: title, message, image, id, chatType.
   */
  override fun writeToParcel(out: Parcel, p1: Int) {
    out.writeString(title)
    out.writeString(message)
    out.writeString(image)
    out.writeInt(id)
    out.writeInt(chatType)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<PushMessage> = object : Parcelable.Creator<PushMessage> {
      override fun createFromParcel(parcel: Parcel): PushMessage {
        // title and message are declared non-null, so a null string read at either position throws
        // here.
        return PushMessage(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()
        )
      }

      override fun newArray(size: Int): Array<PushMessage?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Example: room {"id":7,"name":"Team","image":null} with text "hi" gives PushMessage("Team",
     * "hi", "", 7, -1). Missing text, room, name, image or id throws rather than returning a
     * default.
     */
    fun from(gson:Gson,data: Map<String, String>): PushMessage {
      val room: JsonObject = gson.fromJson(data["room"], JsonObject::class.java)
      val name = room["name"].asString
      val text = data["text"]!!
      // A JSON null image becomes an empty string, not null.
      val image = if(room["image"].isJsonNull) "" else room["image"].asString
      val id = room["id"].asInt
      return PushMessage(name, text, image, id)
    }

  }

}
