/*
 * Holds a set of optional flags, two date strings and a list of report settings, read from JSON
 * through Gson field names and passed between Android components as a Parcelable. A Parcel carries
 * no field names, so writeToParcel and CREATOR.createFromParcel must handle the same fields in the
 * same order with the same encoding. The class is not a data class, so equals, hashCode and
 * toString are written by hand over all seven fields.
 */
package com.telvaro.tribu.core.model.room.opportunity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so each parcel, equality and hash step below has its own null
 * branch.
 */
class Settings (
    @SerializedName("allow_media")
    private val allowMedia: Boolean? = false,

    @SerializedName("allow_post")
    private val allowPost: Boolean? = false,

    @SerializedName("date_created")
    private val dateCreated: String? = "",

    @SerializedName("date_updated")
    private val dateUpdated: String? = "",

    @SerializedName("free_text_required")
    private val freeTextRequired: Boolean? = false,

    @SerializedName("notification_for_sharing")
    private val notificationForSharing: Boolean? = false,

    @SerializedName("report_settings")
    private val reportSettings: List<ReportSetting>? = emptyList()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Settings> {
        /**
         * Reads values back in exactly the order writeToParcel wrote them; reading one value too
         * many or too few shifts every later field and corrupts the result.
         */
        override fun createFromParcel(parcel: Parcel): Settings {
            // Each nullable value is preceded by a presence flag (0 = null)
            val allowMedia = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val allowPost = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val dateCreated = parcel.readString()
            val dateUpdated = parcel.readString()
            val freeTextRequired = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val notificationForSharing = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            // The list uses the same presence flag, then a count, then each ReportSetting in turn:
            // a list of two entries reads as 1, 2, entry, entry, while a single 0 leaves
            // reportSettings null.
            var reportSettings: ArrayList<ReportSetting>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                reportSettings = ArrayList(size)
                for (index in 0 until size) {
                    reportSettings.add(ReportSetting.CREATOR.createFromParcel(parcel))
                }
            }
            return Settings(allowMedia, allowPost, dateCreated, dateUpdated, freeTextRequired, notificationForSharing, reportSettings)
        }

        override fun newArray(size: Int): Array<Settings?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A Boolean true is written as 1 then 1, false as 1 then 0, and null as a lone 0, which is the
     * layout createFromParcel expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (allowMedia == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (allowMedia) 1 else 0)
        }
        if (allowPost == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (allowPost) 1 else 0)
        }
        // Strings go straight through writeString because Parcel encodes a null string itself, so
        // they need no presence flag.
        parcel.writeString(dateCreated)
        parcel.writeString(dateUpdated)
        if (freeTextRequired == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (freeTextRequired) 1 else 0)
        }
        if (notificationForSharing == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (notificationForSharing) 1 else 0)
        }
        if (reportSettings == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(reportSettings.size)
            // Each entry is written by ReportSetting's own writeToParcel, so its layout has to
            // match ReportSetting.CREATOR on the read side.
            reportSettings.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    /**
     * Compares all seven fields, with a null equal only to null; the list comparison goes element
     * by element through ReportSetting equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Settings) return false

        if (allowMedia != other.allowMedia) return false
        if (allowPost != other.allowPost) return false
        if (dateCreated != other.dateCreated) return false
        if (dateUpdated != other.dateUpdated) return false
        if (freeTextRequired != other.freeTextRequired) return false
        if (notificationForSharing != other.notificationForSharing) return false
        if (reportSettings != other.reportSettings) return false

        return true
    }

    /**
     * Combines field hashes with the multiply-by-31 scheme, a null field adding 0, so objects
     * equal under equals get equal hashes.
     */
    override fun hashCode(): Int {
        var result = allowMedia?.hashCode() ?: 0
        result = 31 * result + (allowPost?.hashCode() ?: 0)
        result = 31 * result + (dateCreated?.hashCode() ?: 0)
        result = 31 * result + (dateUpdated?.hashCode() ?: 0)
        result = 31 * result + (freeTextRequired?.hashCode() ?: 0)
        result = 31 * result + (notificationForSharing?.hashCode() ?: 0)
        result = 31 * result + (reportSettings?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Settings(allowMedia=$allowMedia, allowPost=$allowPost, dateCreated=$dateCreated, dateUpdated=$dateUpdated, freeTextRequired=$freeTextRequired, notificationForSharing=$notificationForSharing, reportSettings=$reportSettings)"
    }
}
