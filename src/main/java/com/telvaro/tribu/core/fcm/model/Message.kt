/*
 * Restores a notification message from a Parcel and writes it back in the same field order,
 * carrying the aps payload as a JSON string. The typed view of aps is built on first access to
 * data, from aps and the parceled type, and then cached for later calls.
 */
package com.telvaro.tribu.core.fcm.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName

import timber.log.Timber

open class Message protected constructor(parcel: Parcel) : Parcelable {

  @SerializedName("id")
  private var id = 0

  @SerializedName("is_notification")
  private var isPermanent = false

  @SerializedName("is_archived")
  private var isArchived = false

  @SerializedName("is_read")
  private var isRead = false

  @SerializedName("type")
  var type = 0
    private set

  @SerializedName("date")
  private var date: String? = null

  @SerializedName("aps")
  private var aps: JsonObject = JsonObject()
  private var messageData: MessageData? = null

  init {
    this.id = parcel.readInt()
    this.isArchived = parcel.readByte().toInt() != 0
    this.isRead = parcel.readByte().toInt() != 0
    this.type = parcel.readInt()
    this.date = parcel.readString()

    // If the aps string is null or is not a JSON object, aps falls back to an empty object so data
    // can still be built; the logged value is then that empty object.
    try {
      this.aps = JsonParser.parseString(parcel.readString()).asJsonObject
    } catch (e: Exception) {
      this.aps = JsonObject()
      Timber.e(e, "Error parsing message aps: %s", this.aps)
    }

  }

  /**
   * Parses once, on first read, and keeps the result in messageData, so every later call returns
   * the same instance.
   */
  val data: IMessageData
    get() {
      if (this.messageData == null) {
        this.messageData = MessageData.parse(this.aps, this.type)
      }

      return this.messageData!!
    }


  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order must match the init block's read order exactly (id, archived, read, type,
   * date, aps), or every later field is read from the wrong position; booleans travel as one byte,
   * 1 or 0.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(this.id)
    dest.writeByte((if (this.isArchived) 1 else 0).toByte())
    dest.writeByte((if (this.isRead) 1 else 0).toByte())
    dest.writeInt(this.type)
    dest.writeString(this.date)
    dest.writeString(this.aps.toString())
  }


  /**
   * Naming the companion CREATOR exposes it as the static CREATOR field that the platform looks up
   * on a Parcelable class.
   */
  companion object CREATOR : Parcelable.Creator<Message> {
    override fun createFromParcel(parcel: Parcel): Message {
      return Message(parcel)
    }

    override fun newArray(size: Int): Array<Message?> {
      return arrayOfNulls(size)
    }
  }
}
