package com.telvaro.tribu.core.model.room.profile.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.ExtendedGender
import kotlinx.parcelize.Parcelize

/**
 * The signed-in user's profile, as users/profile/ and the login reply carry it; the current one is
 * kept in the "profiles" table under its pk.
 */
@Parcelize
@Entity(tableName = "profiles")
data class Profile(
    @PrimaryKey
    @SerializedName(value = "pk", alternate = ["id"])
    val pk: Int = 0,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("phone_number")
    val phoneNumber: String? = null,
    @SerializedName("birthday")
    val birthday: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("gender")
    val gender: Gender? = null,
    @SerializedName("extended_gender")
    val extendedGender: ExtendedGender? = null,
    @SerializedName("israel_id")
    val israelId: String? = null,
    @SerializedName("last_organization")
    val lastOrganizationId: Int? = null
) : Parcelable {

    /**
     * The id of each constant is its ordinal, which is what the database stores.
     */
    enum class Gender(val id: Int) {
        @SerializedName("0")
        MALE(0),

        @SerializedName("1")
        FEMALE(1);

        companion object {
            fun findById(id: Int): Gender? = values().firstOrNull { it.id == id }
        }
    }
}
