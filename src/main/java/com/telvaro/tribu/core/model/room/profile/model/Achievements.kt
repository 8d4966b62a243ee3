/*
 * A user's activity counts within an organization (posts, joined opportunities, approved reports)
 * plus two optional hour counters. Gson fills it from JSON through the SerializedName keys, and
 * Android passes it between components as a Parcelable. The parcel constructor must read the
 * fields in exactly the order that writeToParcel writes them.
 */
package com.telvaro.tribu.core.model.room.profile.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.HoursCounter

data class Achievements(
		@SerializedName("user")
		val userId: Int = 0,

		@SerializedName("organization")
		val organizationId: Int = 0,

		@SerializedName("posts_counter")
		val postsCounter: Int = 0,

		@SerializedName("opportunities")
		val joinedOpportunities: Int = 0,

		@SerializedName("reports")
		val approvedReports: Int = 0,

		@SerializedName("personal_counter")
		val personalCounter: HoursCounter? = null,

		@SerializedName("group_counter")
		val groupCounter: HoursCounter? = null


): Parcelable {
	/**
	 * Each nullable counter is preceded by an int flag. A 0 flag means null, with no counter data
	 * after it. Any other value means the counter's own parcel data follows.
	 */
	constructor(parcel: Parcel) : this(
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt(),
			parcel.readInt(),
			if (parcel.readInt() == 0) null else HoursCounter.CREATOR.createFromParcel(parcel),
	        if (parcel.readInt() == 0) null else HoursCounter.CREATOR.createFromParcel(parcel))

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(userId)
		parcel.writeInt(organizationId)
		parcel.writeInt(postsCounter)
		parcel.writeInt(joinedOpportunities)
		parcel.writeInt(approvedReports)
		// The 1/0 flag tells the reader whether counter data follows. For example, a null
		// personalCounter writes a single 0 and nothing more.
		parcel.writeInt(if (personalCounter != null) 1 else 0)
		personalCounter?.writeToParcel(parcel, flags)
		parcel.writeInt(if (groupCounter != null) 1 else 0)
		groupCounter?.writeToParcel(parcel, flags)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Android locates this companion by its CREATOR name to rebuild Achievements objects from
	 * parcels.
	 */
	companion object CREATOR : Parcelable.Creator<Achievements> {
		override fun createFromParcel(parcel: Parcel): Achievements {
			return Achievements(parcel)
		}

		override fun newArray(size: Int): Array<Achievements?> {
			return arrayOfNulls(size)
		}
	}
}
