/*
 * Holds the criteria for searching opportunities (organizations, coordinates, radius, categories,
 * audience, several optional flags, weekly day-and-time slots and an address) and carries them
 * between Android components through a Parcel. Callers usually assemble a filter with the nested
 * Builder, whose build() by default also saves the result through PersistencePreference.
 * builder(filter) seeds a new Builder from an existing filter. writeToParcel and CREATOR must stay
 * in the same field order, with a 0/1 presence int in front of each nullable value. Equality
 * ignores the coordinates and the join/pending flag, and compares the day-and-time slots without
 * regard to order.
 */
package com.telvaro.tribu.core.api.opportunity.model

import android.os.Parcel
import android.os.Parcelable
import com.telvaro.tribu.core.model.DayTimeFilterModel
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.preference.PersistencePreference

/**
 * latitude, longitude, organizationIds and address stay mutable after construction;
 * isWithoutJoinAndPending and userLocation are private and can only be set through the constructor
 * or a parcel.
 */
class SearchOpportunityFilter(
    var organizationIds: IntArray? = intArrayOf(),
    var latitude: Double? = null,
    var longitude: Double? = null,
    val radius: Int? = null,
    val longTerm: Boolean? = null,
    val countPersonally: Boolean? = null,
    val categories: IntArray = intArrayOf(),
    private val isWithoutJoinAndPending: Boolean? = true,
    private val userLocation: UserLocation? = null,
    val audience: Audience = Audience.Any,
    val showVirtual: Boolean? = null,
    val suitableForGroups: Boolean? = null,
    dayAndTime: List<DayTimeFilterModel> = emptyList(),
    var address: UserAddress = UserAddress.getEmpty(-1)
) : Parcelable {
    /**
     * Callers can only read this list, and only the init block replaces it, so after construction
     * it is never empty.
     */
    var dayAndTime = dayAndTime
        private set

    init {
        // Without a selection, fall back to one unset entry per weekday
        if (dayAndTime.isEmpty()) {
            // Example: a Builder left at its default emptyList() yields seven entries for days 1
            // through 7, each with all three flags false.
            this.dayAndTime = (1..7).map { day ->
                DayTimeFilterModel(day, false, false, false)
            }
        }
    }

    /**
     * Maps the three-way audience to a nullable flag: Public gives true, Private gives false, and
     * Any gives null.
     */
    fun getAudienceValue(): Boolean? = when(audience) {
        Audience.Public -> true
        Audience.Private -> false
        else -> null
    }

    override fun describeContents() = 0

    /**
     * Compares by content rather than identity but skips latitude, longitude and
     * isWithoutJoinAndPending, so two filters that differ only in those fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchOpportunityFilter

        // contentEquals on nullable arrays treats two nulls as equal and otherwise compares
        // element by element, so the order of ids matters here.
        if (!organizationIds.contentEquals(other.organizationIds)) return false
        if (radius != other.radius) return false
        if (longTerm != other.longTerm) return false
        if (countPersonally != other.countPersonally) return false
        if (!categories.contentEquals(other.categories)) return false
        // UserLocation does not override equals, so this is a reference check: filters match here
        // only when both are null or share one instance, and a parcel round trip creates a new
        // instance.
        if (this.userLocation != other.userLocation) return false
        if (this.audience != other.audience) return false
        if (this.showVirtual != other.showVirtual) return false
        if (this.suitableForGroups != other.suitableForGroups) return false
        // Order-insensitive match: every entry of the other list must appear in this one and the
        // sizes must agree, so days [1,2] and [2,1] count as equal.
        if (!this.dayAndTime.containsAll(other.dayAndTime) || this.dayAndTime.size != other.dayAndTime.size) return false
        if (this.address != other.address) return false

        return true
    }

    /**
     * Uses only fields that equals also compares, so equal filters get equal hashes.
     */
    override fun hashCode(): Int {
        var result = organizationIds?.contentHashCode() ?: 0
        result = 31 * result + (radius?.hashCode() ?: 0)
        result = 31 * result + (longTerm?.hashCode() ?: 0)
        result = 31 * result + (countPersonally?.hashCode() ?: 0)
        result = 31 * result + categories.contentHashCode()
        result = 31 * result + (userLocation?.hashCode() ?: 0)
        result = 31 * result + audience.hashCode()
        result = 31 * result + (showVirtual?.hashCode() ?: 0)
        result = 31 * result + (suitableForGroups?.hashCode() ?: 0)
        // Only the size of dayAndTime enters the hash, so reordered but otherwise equal lists land
        // on the same hash.
        result = 31 * result + dayAndTime.size
        result = 31 * result + address.hashCode()
        return result
    }

    override fun toString(): String {
        return "SearchOpportunityFilter(organizationIds=${organizationIds.contentToString()}, latitude=$latitude, longitude=$longitude, radius=$radius, longTerm=$longTerm, countPersonally=$countPersonally, categories=${categories.contentToString()}, isWithoutJoinAndPending=$isWithoutJoinAndPending, userLocation=$userLocation, audience=$audience, showVirtual=$showVirtual, suitableForGroups=$suitableForGroups, dayAndTime=$dayAndTime, address=$address)"
    }

    /**
     * Writes fields in a fixed order that createFromParcel reads back exactly. Each nullable value
     * is preceded by an int, 0 for null or 1 for present, and then the value follows. For example,
     * latitude 52.5 is written as 1 then 52.5, while a null latitude is written as a single 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeIntArray encodes a null array distinctly from an empty one, so a null
        // organizationIds comes back as null.
        out.writeIntArray(organizationIds)

        if (latitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(latitude!!)
        }
        if (longitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(longitude!!)
        }
        if (radius == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(radius)
        }

        if (longTerm == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Booleans are stored as int 1 or 0 after the presence flag.
            out.writeInt(if (longTerm) 1 else 0)
        }

        if (countPersonally == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (countPersonally) 1 else 0)
        }

        out.writeIntArray(categories)

        if (isWithoutJoinAndPending == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isWithoutJoinAndPending) 1 else 0)
        }

        if (userLocation == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // After this marker the location writes its own presence flag for each coordinate.
            userLocation.writeToParcel(out, flags)
        }

        // Stored by constant name, so Audience.valueOf on the reading side needs a matching
        // constant.
        out.writeString(audience.name)

        if (showVirtual == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (showVirtual == true) 1 else 0)
        }

        if (suitableForGroups == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (suitableForGroups == true) 1 else 0)
        }

        // The count goes first so the reader knows how many entries to rebuild.
        val size = dayAndTime.size
        out.writeInt(size)

        dayAndTime.forEachIndexed { _, dayTimeFilterModel ->
            dayTimeFilterModel.writeToParcel(out, flags)
        }

        // Written without a presence flag because address is non-null.
        address.writeToParcel(out, flags)
    }

    companion object {
        /**
         * Starts from the Builder defaults.
         */
        fun builder() = Builder()

        /**
         * Copies every field the Builder has a setter for. isWithoutJoinAndPending and
         * userLocation have no setter, so a filter rebuilt this way gets true and null for them. A
         * null filter yields a default Builder.
         */
        fun builder(filter: SearchOpportunityFilter?) = if (filter != null) {
            Builder()
                .setCoordinates(filter.latitude, filter.longitude)
                .setCategories(filter.categories)
                .setRadius(filter.radius)
                .setOrganizations(filter.organizationIds)
                .setLongTerm(filter.longTerm)
                .setCountPersonally(filter.countPersonally)
                .setAudience(filter.audience)
                .setShowVirtual(filter.showVirtual)
                .setSuitableForGroups(filter.suitableForGroups)
                .setDayAndTime(filter.dayAndTime)
                .setAddress(filter.address)
        } else {
            Builder()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchOpportunityFilter> {

            override fun createFromParcel(parcel: Parcel): SearchOpportunityFilter {

                val organizationIds = parcel.createIntArray()

                val latitude: Double? = if (parcel.readInt() == 0) null else parcel.readDouble()
                val longitude: Double? = if (parcel.readInt() == 0) null else parcel.readDouble()
                val radius: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
                // Reads the presence flag first, then decodes any nonzero int as true.
                val longTerm = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val countPersonally =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val categories = parcel.createIntArray()

                val isWithoutJoinAndPending =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0

                val userLocation =
                    if (parcel.readInt() == 0) null else UserLocation.CREATOR.createFromParcel(
                        parcel
                    )

                // Throws if the stored name is null or matches no Audience constant.
                val audience = Audience.valueOf(parcel.readString()!!)
                val showVirtual =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0

                val suitableForGroups =
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0

                // Pre-sizes the list with the written count and reads exactly that many entries. A
                // count of zero gives an empty list, which the init block then expands to seven
                // default entries.
                val size = parcel.readInt()
                val dayAndTime = ArrayList<DayTimeFilterModel>(size)
                repeat(size) {
                    dayAndTime.add(DayTimeFilterModel.CREATOR.createFromParcel(parcel))
                }

                val address = UserAddress.CREATOR.createFromParcel(parcel)

                // Arguments are positional and must follow the constructor's parameter order.
                // categories is always written non-null, so the !! holds for data produced by
                // writeToParcel.
                return SearchOpportunityFilter(
                    organizationIds,
                    latitude,
                    longitude,
                    radius,
                    longTerm,
                    countPersonally,
                    categories!!,
                    isWithoutJoinAndPending,
                    userLocation,
                    audience,
                    showVirtual,
                    suitableForGroups,
                    dayAndTime,
                    address
                )
            }

            // Parcelable.Creator needs this to build typed arrays; every slot starts as null.
            override fun newArray(size: Int): Array<SearchOpportunityFilter?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Any means no audience restriction; getAudienceValue maps it to null.
     */
    enum class Audience {
        Any, Public, Private
    }

    /**
     * Mutable staging area for a filter. Every setter returns the same Builder for chaining, and
     * nothing is validated before build.
     */
    class Builder(
        private var organizationId: IntArray? = intArrayOf(),
        private var latitude: Double? = null,
        private var longitude: Double? = null,
        private var radius: Int? = null,
        private var longTerm: Boolean? = null,
        private var countPersonally: Boolean? = null,
        private var categories: IntArray = intArrayOf(),
        private var audience: Audience = Audience.Any,
        private var showVirtual: Boolean? = null,
        private var suitableForGroups: Boolean? = null,
        private var dayAndTime: List<DayTimeFilterModel> = emptyList(),
        private var address: UserAddress = UserAddress.getEmpty(-1)
    ) {
        /**
         * Both coordinates are set in one call, so each call overwrites both, including with null.
         */
        fun setCoordinates(latitude: Double?, longitude: Double?): Builder {
            this.latitude = latitude
            this.longitude = longitude
            return this
        }

        fun setRadius(radius: Int?): Builder {
            this.radius = radius
            return this
        }

        fun setLongTerm(longTerm: Boolean?): Builder {
            this.longTerm = longTerm
            return this
        }

        fun setCountPersonally(countPersonally: Boolean?): Builder {
            this.countPersonally = countPersonally
            return this
        }

        /**
         * Stores the array reference as given, so the built filter shares it with the caller.
         */
        fun setCategories(categories: IntArray): Builder {
            this.categories = categories
            return this
        }

        /**
         * A null argument is kept and reaches the filter as a null organizationIds.
         */
        fun setOrganizations(organizationId: IntArray?): Builder {
            this.organizationId = organizationId
            return this
        }

        fun setAudience(audience: Audience) = apply {
            this.audience = audience
        }

        fun setShowVirtual(showVirtual: Boolean?) = apply {
            this.showVirtual = showVirtual
        }

        fun setSuitableForGroups(suitableForGroups: Boolean?) = apply {
            this.suitableForGroups = suitableForGroups
        }

        /**
         * An empty list here makes the built filter fall back to seven default weekday entries.
         */
        fun setDayAndTime(dayAndTime: List<DayTimeFilterModel>) = apply {
            this.dayAndTime = dayAndTime
        }

        fun setAddress(address: UserAddress) = apply {
            this.address = address
        }

        /**
         * Creates the filter with isWithoutJoinAndPending and userLocation left at their
         * constructor defaults, true and null.
         */
        fun build(persist: Boolean = true): SearchOpportunityFilter {
            val filter =
                SearchOpportunityFilter(
                    organizationIds = organizationId,
                    latitude = latitude,
                    longitude = longitude,
                    radius = radius,
                    longTerm = longTerm,
                    countPersonally = countPersonally,
                    categories = categories,
                    audience = audience,
                    showVirtual = showVirtual,
                    suitableForGroups = suitableForGroups,
                    dayAndTime = dayAndTime,
                    address = address
                )

            // With the default persist = true every build also saves the filter. Pass false to get
            // a filter without overwriting the stored one.
            if (persist) {
                PersistencePreference.setSearchOpportunityFilter(filter)
            }

            return filter
        }

        /**
         * Unlike the filter's equals, this one includes the coordinates and compares dayAndTime
         * with plain list equality, so order matters.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Builder) return false

            if (!organizationId.contentEquals(other.organizationId)) return false
            if (latitude != other.latitude) return false
            if (longitude != other.longitude) return false
            if (radius != other.radius) return false
            if (longTerm != other.longTerm) return false
            if (countPersonally != other.countPersonally) return false
            if (!categories.contentEquals(other.categories)) return false
            if (audience != other.audience) return false
            if (showVirtual != other.showVirtual) return false
            if (suitableForGroups != other.suitableForGroups) return false
            if (dayAndTime != other.dayAndTime) return false
            if (address != other.address) return false

            return true
        }

        /**
         * Mirrors equals field for field. Kotlin's hashCode on a nullable receiver returns 0 for
         * null, so showVirtual hashes the same way as the safe-call fields.
         */
        override fun hashCode(): Int {
            var result = organizationId?.contentHashCode() ?: 0
            result = 31 * result + (latitude?.hashCode() ?: 0)
            result = 31 * result + (longitude?.hashCode() ?: 0)
            result = 31 * result + (radius?.hashCode() ?: 0)
            result = 31 * result + (longTerm?.hashCode() ?: 0)
            result = 31 * result + (countPersonally?.hashCode() ?: 0)
            result = 31 * result + categories.contentHashCode()
            result = 31 * result + audience.hashCode()
            result = 31 * result + showVirtual.hashCode()
            result = 31 * result + (suitableForGroups?.hashCode() ?: 0)
            result = 31 * result + dayAndTime.hashCode()
            result = 31 * result + address.hashCode()
            return result
        }

        override fun toString(): String {
            return "Builder(organizationId=${organizationId.contentToString()}, latitude=$latitude, longitude=$longitude, radius=$radius, longTerm=$longTerm, countPersonally=$countPersonally, categories=${categories.contentToString()}, audience=$audience, showVirtual=$showVirtual, suitableForGroups=$suitableForGroups, dayAndTime=$dayAndTime, address=$address)"
        }
    }

    /**
     * Optional coordinate pair that travels through a Parcel with the same presence-flag scheme as
     * the outer filter.
     */
    class UserLocation(
        private val latitude: Double?,
        private val longitude: Double?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Prints the coordinates as latitude,longitude; a missing value shows as null, e.g.
         * null,13.4.
         */
        override fun toString(): String = "${this.latitude},${this.longitude}"

        /**
         * Order must match createFromParcel: latitude first, then longitude, each behind its own
         * 0/1 flag.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            if (latitude == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(latitude)
            }

            if (longitude == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(longitude)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UserLocation> {
                // Reads the two coordinates in the order writeToParcel wrote them, so a null
                // latitude with a set longitude survives the round trip.
                override fun createFromParcel(parcel: Parcel): UserLocation {

                    val latitude: Double? = if (parcel.readInt() == 0) null else parcel.readDouble()
                    val longitude: Double? =
                        if (parcel.readInt() == 0) null else parcel.readDouble()

                    return UserLocation(latitude, longitude)
                }

                override fun newArray(size: Int): Array<UserLocation?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
