/*
 * Room entity for the users table, also parsed from JSON by Gson and passed between components as
 * a Parcelable. The id is the table key, stored in column userId, and accepts either "pk" or "id"
 * in JSON. The organization id likewise accepts two JSON names.
 */
package com.telvaro.tribu.core.model.room.user

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "users")
data class User (
		@PrimaryKey
		@ColumnInfo(name = "userId")
		@SerializedName(value = "pk", alternate = arrayOf("id"))
        var id: Int = 0,

		@SerializedName("first_name")
        val firstName: String? = "",

		@SerializedName("last_name")
        val lastName: String? = "",

		@SerializedName("image")
        val image: String? = "",

		@SerializedName(value = "organization", alternate = arrayOf("organization_id"))
        val userOrganizationId: Int? = -1,

        @SerializedName("is_admin")
        val isAdmin: Boolean = false
): Parcelable {
	/**
	 * Reads the fields in the order writeToParcel writes them. The organization id is guarded by a
	 * 0/1 presence flag so that null survives the trip, and isAdmin arrives as an int where
	 * nonzero means true.
	 */
	constructor(parcel: Parcel) : this(
			parcel.readInt(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			if (parcel.readInt() == 0) null else parcel.readInt(),
	        parcel.readInt() != 0)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(id)
		parcel.writeString(firstName)
		parcel.writeString(lastName)
		parcel.writeString(image)
		parcel.writeInt(if (userOrganizationId != null) 1 else 0)
		userOrganizationId?.let { parcel.writeInt(it) }
        parcel.writeInt(if (isAdmin) 1 else 0)

	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<User> {
		override fun createFromParcel(parcel: Parcel): User {
			return User(parcel)
		}

		override fun newArray(size: Int): Array<User?> {
			return arrayOfNulls(size)
		}
	}

	/**
	 * The last name comes first. A null part becomes empty, so a null lastName leaves a leading
	 * space before the first name.
	 */
	fun getName() = "${lastName ?: ""} ${firstName ?: ""}"
}
