/*
 * Holds one reason's name and id, read from JSON by Gson, plus a mutable selection flag.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate

import com.google.gson.annotations.SerializedName

data class InappropriateModel (

    @SerializedName("name")
    val name: String = "",

    @SerializedName("id")
    val id: Int = 0,

    var isSelected: Boolean = false
)
