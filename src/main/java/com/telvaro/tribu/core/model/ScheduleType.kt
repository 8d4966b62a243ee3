/*
 * Lists the schedule kinds; Gson maps the JSON strings "0" to "3" onto the constants, and type
 * holds the same number as an Int.
 */
package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName

enum class ScheduleType(var type: Int) {
    @SerializedName("0")
    SINGLE(0),
    @SerializedName("1")
    CONTINUES(1),
    @SerializedName("2")
    MULTIPLE(2),
    @SerializedName("3")
    FLEXIBLE(3);

    companion object {
    }
}
