/*
 * Describes an address that Gson parses from snake_case JSON, that is sent between Android
 * components as a Parcelable and that is turned into a display label. Every field is nullable and
 * defaults to null, so any of them may be absent. writeToParcel writes a fixed sequence of strings
 * and flag-prefixed numbers and CREATOR reads the same sequence back, so the two must change
 * together. The companion also maps the placeholder ids -1 and -2 to resource strings and builds
 * placeholder entries through getEmpty.
 */
package com.telvaro.tribu.core.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.telvaro.general.R

public class UserAddress(
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("city")
    private val city: String? = null,
    @SerializedName("city_code")
    private val cityCode: Int? = null,
    @SerializedName("country")
    private val country: String? = null,
    @SerializedName("country_code")
    private val countryCode: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("location")
    private val location: String? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("state")
    private val state: String? = null,
    @SerializedName("street")
    private val street: String? = null,
    @SerializedName("zipcode")
    private val zipcode: String? = null
) : Parcelable {
    /**
     * Strings are written directly, while each nullable number is preceded by a presence flag;
     * createFromParcel must consume exactly this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(city)
        // writeInt takes no null, so a null cityCode writes a single 0, while 42 writes 1 then 42.
        if (cityCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cityCode)
        }
        parcel.writeString(country)
        parcel.writeString(countryCode)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        // The coordinates use the same flag scheme, with the value written as a double.
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        parcel.writeString(location)
        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        parcel.writeString(state)
        parcel.writeString(street)
        parcel.writeString(zipcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserAddress) return false

        if (address != other.address) return false
        if (city != other.city) return false
        if (cityCode != other.cityCode) return false
        if (country != other.country) return false
        if (countryCode != other.countryCode) return false
        if (id != other.id) return false
        if (latitude != other.latitude) return false
        if (location != other.location) return false
        if (longitude != other.longitude) return false
        if (state != other.state) return false
        if (street != other.street) return false
        if (zipcode != other.zipcode) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 to the hash, so an address with every field null hashes to 0.
        var result = address?.hashCode() ?: 0
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (cityCode?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (latitude?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (longitude?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (zipcode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UserAddress(address=$address, city=$city, cityCode=$cityCode, country=$country, countryCode=$countryCode, id=$id, latitude=$latitude, location=$location, longitude=$longitude, state=$state, street=$street, zipcode=$zipcode)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserAddress> = object : Parcelable.Creator<UserAddress> {
            override fun createFromParcel(parcel: Parcel): UserAddress {
                // Arguments are evaluated left to right, so each flag is read just before its
                // value, in write order. A flag of 0 skips the value read and yields null.
                return UserAddress(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UserAddress?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Produces the display label for an address. Ids -1 and -2 map to string resources, and
         * any other id, null included, shows the address text; for example, id 7 with a null
         * address gives an empty string.
         */
        public fun getNameForId(userAddress: UserAddress, context: Context, useCurrentLocation: Boolean): String {
            // Ids -1 and -2 are placeholder entries rather than stored addresses
            return when (userAddress.id) {
                -1 -> {
                    // For id -1, useCurrentLocation picks between the current-location label and
                    // the none label.
                    if (useCurrentLocation) {
                        context.getString(R.string.address_filter_current_location_option)
                    } else {
                        context.getString(R.string.address_filter_none_option)
                    }
                }
                -2 -> {
                    context.getString(R.string.add_address_screen_title)
                }
                else -> {
                    userAddress.address ?: ""
                }
            }
        }

        /**
         * Builds a placeholder with the given id, an empty city, country and street, zero
         * coordinates and every other field null. With -1 or -2 the result gets a resource label
         * from getNameForId; with any other id its null address yields an empty label.
         */
        public fun getEmpty(id: Int): UserAddress {
            return UserAddress(address = null, city = "", cityCode = null,
                country = "", countryCode = null, id = id, latitude = 0.0, location = null,
                longitude = 0.0, state = null, street = "", zipcode = null)
        }
    }
}
