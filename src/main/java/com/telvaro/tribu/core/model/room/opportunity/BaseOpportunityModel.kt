/*
 * A record for one opportunity, filled by Gson from JSON and passed between Android components as
 * a Parcel. The `@SerializedName` annotations bind JSON keys to constructor properties, and the
 * defaults cover keys that are absent. The Parcelable code is hand-written: `writeToParcel` emits
 * every field in a fixed order, and `CREATOR.createFromParcel` reads them back in that same order
 * before calling the constructor positionally. Adding, removing or reordering a property therefore
 * means changing the writer, the reader and the constructor call together. The nested
 * `ParentOrganization` follows the same pattern on a smaller scale, and the two enums map numeric
 * JSON strings to constants that carry string resource ids.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telvaro.general.R
import com.telvaro.tribu.core.model.OpportunitySchedule
import com.telvaro.tribu.core.model.OpportunityStatus
import com.telvaro.tribu.core.model.ScheduleType
import com.telvaro.tribu.core.model.UserStatus

/**
 * The companion `CREATOR` below always builds a plain `BaseOpportunityModel`, so a subclass read
 * back from a parcel comes out as the base type unless it declares a creator of its own.
 */
@SuppressLint("ParcelCreator")
open class BaseOpportunityModel(

	@SerializedName("address")
	private val address: String = "",

	@SerializedName("categories")
	private val categories: List<Int>? = emptyList(),

	@SerializedName("contact")
	val contact: Int? = 0,

	@SerializedName("date_created")
	private val dateCreated: String? = "",

	@SerializedName("description")
	val description: String? = "",

	@SerializedName("groups")
	private val groups: List<Group>? = emptyList(),

	@SerializedName("id")
	val id: Int = 0,

	@SerializedName("image")
	val image: String = "",

	@SerializedName("latitude")
	val latitude: Double = 0.0,

	@SerializedName("location")
	val location: String? = "",

	@SerializedName("longitude")
	val longitude: Double = 0.0,

	@SerializedName("name")
	val name: String = "",

	@SerializedName("organization")
	val organization: SimpleOrganization? = null,

	@SerializedName("is_public")
	val publicType: Boolean? = null,

	@SerializedName("settings")
	private val settings: Settings? = Settings(),

	@SerializedName("user_status")
	var userStatus: UserStatus? = null,

	@SerializedName("times")
	private val times: List<TimePeriod>? = emptyList(),

	@SerializedName("weekdays")
	private val weekdays: List<Days>? = emptyList(),

	@SerializedName("available_positions")
	var availablePositions: Int? = null,

	@SerializedName("distance")
	var distance: Float = -1F,

	@SerializedName("is_pinned")
	val isPinned: Boolean? = false,

	@SerializedName("is_virtual")
	val isVirtual: Boolean = false,

	@SerializedName("schedule_type")
	var scheduleType: ScheduleType = ScheduleType.SINGLE,

	@SerializedName("schedule")
	val schedule: List<OpportunitySchedule>? = emptyList(),

	@SerializedName("all_days")
	val allDays: Boolean? = false,

	@SerializedName("start_date")
	val startDate: String? = "",

	@SerializedName("end_date")
	val endDate: String? = "",

	@SerializedName(
		"opportunity_status",
		alternate = ["status"]
	)
	val opportunityStatus: OpportunityStatus = OpportunityStatus.PENDING,

	@SerializedName("timezone_offset")
	private val timeZoneOffset: Int = 0,

	@SerializedName("timezone_name")
	val timeZoneName: String = "",

	@SerializedName("is_parented_by_municipality")
	val isParentedByMunicipality: Boolean = false,

	@SerializedName("is_published")
	val isPublished: Boolean = false,

	@SerializedName("user_in_pending_status")
	val userPending: Boolean = false,

	@SerializedName("name_language")
	val nameLanguage: String?= null,

	@SerializedName("description_language")
	val descriptionLanguage: String? = null
): Parcelable
{
	// Gson matches the JSON strings "0" to "4" through `@SerializedName`, and `statusCode` repeats
	// that number as an Int. Parcels store the constant's `name` rather than `statusCode`, so
	// renaming a constant changes what `valueOf` accepts on the reading side.
	enum class TimePeriod(
		val statusCode: Int,
		val stringId: Int
	)
	{
		@SerializedName(value = "0")
		MORNING(
			statusCode = 0,
			stringId = R.string.fragment_times_morning_0
		),

		@SerializedName(value = "1")
		NOON(
			statusCode = 1,
			stringId = R.string.fragment_times_noon_1
		),

		@SerializedName(value = "2")
		AFTERNOON(
			statusCode = 2,
			stringId = R.string.fragment_times_afternoon_2
		),

		@SerializedName(value = "3")
		EVENING(
			statusCode = 3,
			stringId = R.string.fragment_times_evening_3
		),

		@SerializedName(value = "4")
		NIGHT(
			statusCode = 4,
			stringId = R.string.fragment_times_night_4
		)

	}

	// JSON "0" is Sunday and "6" is Saturday; as with `TimePeriod`, parcels carry the constant
	// name and not `statusCode`.
	enum class Days(
		val statusCode: Int,
		val stringId: Int
	)
	{
		@SerializedName(value = "0")
		SUNDAY(
			statusCode = 0,
			stringId = R.string.weekdays_sunday_0
		),

		@SerializedName(value = "1")
		MONDAY(
			statusCode = 1,
			stringId = R.string.weekdays_monday_1
		),

		@SerializedName(value = "2")
		TUESDAY(
			statusCode = 2,
			stringId = R.string.weekdays_tuesday_2
		),

		@SerializedName(value = "3")
		WEDNESDAY(
			statusCode = 3,
			stringId = R.string.weekdays_wednesday_3
		),

		@SerializedName(value = "4")
		THURSDAY(
			statusCode = 4,
			stringId = R.string.weekdays_thursday_4
		),

		@SerializedName(value = "5")
		FRIDAY(
			statusCode = 5,
			stringId = R.string.weekdays_friday_5
		),

		@SerializedName(value = "6")
		SATURDAY(
			statusCode = 6,
			stringId = R.string.weekdays_saturday_6
		)
	}

	// `id` accepts the JSON key "pk" or "id", and `image` accepts "image" or "image_link". Every
	// property has a default, so a missing key never leaves a property unset.
	class ParentOrganization(
		@SerializedName(
			value = "pk",
			alternate = ["id"]
		)
		val id: Int = 0,

		@SerializedName("name")
		val name: String? = "",

		@SerializedName("type")
		private val type: String? = "",

		@SerializedName(
			value = "image",
			alternate = ["image_link"],
		)
		val image: String? = ""
	): Parcelable
	{
		// Writes one int and then three strings; `createFromParcel` passes them back positionally
		// in this order. `writeString` accepts null, so the nullable strings need no presence
		// flag.
		override fun writeToParcel(
			out: Parcel,
			flags: Int
		)
		{
			out.writeInt(this.id)
			out.writeString(this.name)
			out.writeString(this.type)
			out.writeString(this.image)
		}

		override fun describeContents(): Int
		{
			return 0
		}

		// Kotlin turns a companion object named `CREATOR` into a static field of that name on the
		// outer class, which is the field Android looks up when it unparcels.
		companion object CREATOR : Parcelable.Creator<ParentOrganization>
		{
			override fun createFromParcel(parcel: Parcel): ParentOrganization
			{
				return ParentOrganization(
					parcel.readInt(),
					parcel.readString(),
					parcel.readString(),
					parcel.readString()
				)
			}

			override fun newArray(size: Int): Array<ParentOrganization?>
			{
				return arrayOfNulls(size)
			}
		}
	}

	// A nullable scalar is written as a 0/1 presence int, followed by the value only when the flag
	// is 1. A nullable list is written as the flag, then its size, then each element with no
	// per-item flag. For example, `categories` [4, 9] writes 1, 2, 4, 9, while null writes only 0.
	override fun writeToParcel(out: Parcel, flags: Int) {
		// `address` has no presence flag because it is non-null; the reader applies `!!` to it.
		out.writeString(this.address)
		if (this.categories == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.categories.size)
			for (item in this.categories) {
				out.writeInt(item)
			}
		}
		if (this.contact == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.contact)
		}
		out.writeString(this.dateCreated)
		out.writeString(this.description)
		if (this.groups == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.groups.size)
			for (item in this.groups) {
				// Each `Group` writes its own fields inline, and the reader consumes them with
				// `Group.CREATOR` in the same loop.
				item.writeToParcel(out, flags)
			}
		}
		out.writeInt(this.id)
		out.writeString(this.image)
		out.writeDouble(this.latitude)
		out.writeString(this.location)
		out.writeDouble(this.longitude)
		out.writeString(this.name)
		if (this.organization == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			this.organization.writeToParcel(out, flags)
		}
		if (this.publicType == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			// A nullable Boolean takes two ints, the presence flag and then 1 or 0. For example,
			// false writes 1, 0 and null writes 0.
			out.writeInt(if (this.publicType == true) 1 else 0)
		}
		if (this.settings == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			this.settings.writeToParcel(out, flags)
		}
		if (this.userStatus == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			// Enums travel by constant name. On the reading side, `valueOf` throws
			// IllegalArgumentException for a name it does not know.
			out.writeString(this.userStatus!!.name)
		}
		if (this.times == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.times.size)
			for (item in this.times) {
				out.writeString(item.name)
			}
		}
		if (this.weekdays == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.weekdays.size)
			for (item in this.weekdays) {
				out.writeString(item.name)
			}
		}
		if (this.availablePositions == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.availablePositions!!.toInt())
		}
		// `distance` is non-null and written raw, so its default of -1F comes through the parcel
		// unchanged.
		out.writeFloat(this.distance)
		if (this.isPinned == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(if (this.isPinned == true) 1 else 0)
		}
		out.writeInt(if (this.isVirtual) 1 else 0)
		// `scheduleType` and `opportunityStatus` are non-null, so they carry no flag, only the
		// name.
		out.writeString(this.scheduleType.name)
		if (this.schedule == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(this.schedule.size)
			for (item in this.schedule) {
				item.writeToParcel(out, flags)
			}
		}
		if (this.allDays == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeInt(if (this.allDays == true) 1 else 0)
		}
		out.writeString(this.startDate)
		out.writeString(this.endDate)
		out.writeString(this.opportunityStatus.name)
		out.writeInt(this.timeZoneOffset)
		out.writeString(this.timeZoneName)
		out.writeInt(if (this.isParentedByMunicipality) 1 else 0)
		out.writeInt(if (this.isPublished) 1 else 0)
		out.writeInt(if (this.userPending) 1 else 0)
		// The language fields are nullable strings; `writeString` and `readString` carry null
		// themselves, so no flag is added.
		out.writeString(this.nameLanguage)
		out.writeString(this.descriptionLanguage)
	}

	// Returns 0 because no field holds a file descriptor.
	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<BaseOpportunityModel> = object : Parcelable.Creator<BaseOpportunityModel> {
			// Reads the fields in the same order as writeToParcel; nullable values carry a 0/1 presence flag
			override fun createFromParcel(parcel: Parcel): BaseOpportunityModel {
				// `!!` applies only to strings declared non-null (`address`, `image`, `name`,
				// `timeZoneName`). A null in one of those slots throws NullPointerException here.
				val address = parcel.readString()!!
				val categories: ArrayList<Int>? = if (parcel.readInt() == 0) null else {
					val size = parcel.readInt()
					// The capacity is taken from the size the writer stored, and the loop then
					// reads exactly that many ints.
					val list = ArrayList<Int>(size)
					for (index in 0 until size) {
						list.add(parcel.readInt())
					}
					list
				}
				// Reads the presence flag first; a 0 means no value follows, so the next read
				// already belongs to `dateCreated`.
				val contact: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
				val dateCreated = parcel.readString()
				val description = parcel.readString()
				val groups: ArrayList<Group>? = if (parcel.readInt() == 0) null else {
					val size = parcel.readInt()
					val list = ArrayList<Group>(size)
					for (index in 0 until size) {
						list.add(Group.CREATOR.createFromParcel(parcel))
					}
					list
				}
				val id = parcel.readInt()
				val image = parcel.readString()!!
				val latitude = parcel.readDouble()
				val location = parcel.readString()
				val longitude = parcel.readDouble()
				val name = parcel.readString()!!
				// The nested object is read only when its flag is 1, mirroring the writer, which
				// calls `writeToParcel` only for a non-null organization.
				val organization: SimpleOrganization? =
					if (parcel.readInt() == 0) null else SimpleOrganization.CREATOR.createFromParcel(parcel)
				// Reads the presence flag and then the 1/0 value; any nonzero value decodes as
				// true.
				val publicType: Boolean? = if (parcel.readInt() == 0) null else parcel.readInt() != 0
				val settings: Settings? =
					if (parcel.readInt() == 0) null else Settings.CREATOR.createFromParcel(parcel)
				val userStatus: UserStatus? =
					if (parcel.readInt() == 0) null else UserStatus.valueOf(parcel.readString()!!)
				val times: ArrayList<TimePeriod>? = if (parcel.readInt() == 0) null else {
					val size = parcel.readInt()
					val list = ArrayList<TimePeriod>(size)
					for (index in 0 until size) {
						// Rebuilds each time period from its stored constant name.
						list.add(TimePeriod.valueOf(parcel.readString()!!))
					}
					list
				}
				val weekdays: ArrayList<Days>? = if (parcel.readInt() == 0) null else {
					val size = parcel.readInt()
					val list = ArrayList<Days>(size)
					for (index in 0 until size) {
						list.add(Days.valueOf(parcel.readString()!!))
					}
					list
				}
				val availablePositions: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
				val distance = parcel.readFloat()
				val isPinned: Boolean? = if (parcel.readInt() == 0) null else parcel.readInt() != 0
				val isVirtual = parcel.readInt() != 0
				// Fails with IllegalArgumentException if the stored name is not a `ScheduleType`
				// constant.
				val scheduleType = ScheduleType.valueOf(parcel.readString()!!)
				val schedule: ArrayList<OpportunitySchedule>? = if (parcel.readInt() == 0) null else {
					val size = parcel.readInt()
					val list = ArrayList<OpportunitySchedule>(size)
					for (index in 0 until size) {
						// Each schedule entry is read by its own creator, in sequence, with no
						// per-item flag.
						list.add(OpportunitySchedule.CREATOR.createFromParcel(parcel))
					}
					list
				}
				val allDays: Boolean? = if (parcel.readInt() == 0) null else parcel.readInt() != 0
				val startDate = parcel.readString()
				val endDate = parcel.readString()
				val opportunityStatus = OpportunityStatus.valueOf(parcel.readString()!!)
				val timeZoneOffset = parcel.readInt()
				val timeZoneName = parcel.readString()!!
				val isParentedByMunicipality = parcel.readInt() != 0
				val isPublished = parcel.readInt() != 0
				val userPending = parcel.readInt() != 0
				val nameLanguage = parcel.readString()
				val descriptionLanguage = parcel.readString()
				// The arguments are positional and follow the primary constructor's declaration
				// order. A field inserted into the class must be placed at the same index here, or
				// values would shift into the wrong parameters.
				return BaseOpportunityModel(
					address, categories, contact, dateCreated, description, groups, id, image, latitude,
					location, longitude, name, organization, publicType, settings, userStatus, times, weekdays,
					availablePositions, distance, isPinned, isVirtual, scheduleType, schedule, allDays,
					startDate, endDate, opportunityStatus, timeZoneOffset, timeZoneName,
					isParentedByMunicipality, isPublished, userPending, nameLanguage, descriptionLanguage
				)
			}

			// Returns an array of nulls for Android to fill.
			override fun newArray(size: Int): Array<BaseOpportunityModel?> {
				return arrayOfNulls(size)
			}
		}
	}
}
