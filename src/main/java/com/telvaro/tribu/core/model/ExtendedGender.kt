package com.telvaro.tribu.core.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A gender choice as GET users/genders/ lists it; a profile carries the chosen one.
 */
@Parcelize
data class ExtendedGender(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String
) : Parcelable
