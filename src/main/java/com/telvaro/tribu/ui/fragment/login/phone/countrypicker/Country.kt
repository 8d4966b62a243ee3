/*
 * Describes one selectable country (ISO code, dialing code, display name), matches it against
 * search text, and writes and reads it through an Android Parcel so it can travel between
 * components.
 */
package com.telvaro.tribu.ui.fragment.login.phone.countrypicker

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

class Country(
    val iso: String,
    val phoneCode: String,
    val name: String
) : Parcelable {
    /**
     * Case-insensitive substring match on name, then ISO, then phone code, stopping at the first
     * hit; an empty query matches every country, e.g. "ind" matches a name containing "india".
     */
    internal fun isEligibleForQuery(query: String): Boolean {
        val lowerQuery = query.lowercase(Locale.getDefault())
        var name = name.lowercase(Locale.getDefault())
        if (name.contains(lowerQuery)) return true

        val iso = iso.lowercase(Locale.getDefault())
        if (iso.contains(lowerQuery)) return true

        val phone = phoneCode.lowercase(Locale.getDefault())
        return phone.contains(lowerQuery)
    }

    /**
     * The write order iso, phoneCode, name must match the read order in the Parcel constructor
     * below.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(iso)
        dest.writeString(phoneCode)
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null string in the parcel makes the !! throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }
}
