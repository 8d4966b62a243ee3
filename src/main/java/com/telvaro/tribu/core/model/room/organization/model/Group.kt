/*
 * Holds a group parsed by Gson from JSON; its subgroups list nests further groups, forming a tree.
 */
package com.telvaro.tribu.core.model.room.organization.model

import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.UserStatus

class Group {

    /**
     * Gson fills this from either an id or a pk key.
     */
    @SerializedName(value = "id", alternate = ["pk"])
    val id: Int = 0

    @SerializedName("name")
    val name: String? = null

    @SerializedName("organization")
    private val organization: Int = 0

    @SerializedName("parent_group")
    private val parentGroup: Int? = null

    @SerializedName("status")
    private val status: Int = 0

    @SerializedName("subgroups")
    val subGroups: List<Group>? = null

    @SerializedName("user_status")
    private val userStatus: UserStatus? = null

    /**
     * A null list and an empty list both return false.
     */
    fun hasNestedGroups() = !subGroups.isNullOrEmpty()

    companion object {

    }
}
