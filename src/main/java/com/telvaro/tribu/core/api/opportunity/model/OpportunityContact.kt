/*
 * Holds a contact record that Gson parses from JSON, with each property bound to its snake_case
 * key through SerializedName. Every key is optional and stays null when it is absent. Because
 * every constructor parameter has a default, Kotlin also generates a no-argument constructor,
 * which Gson can use before filling the fields by reflection. Equality, hashing and toString are
 * written out by hand and cover all eleven fields, including the private ones that callers cannot
 * read.
 */
package com.telvaro.tribu.core.api.opportunity.model

import com.google.gson.annotations.SerializedName

class OpportunityContact(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("date_created") private val dateCreated: String? = null,
    @SerializedName("date_updated") private val dateUpdated: String? = null,
    @SerializedName("title") private val title: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone_number") val phoneNumber: String? = null,
    @SerializedName("gender") private val gender: String? = null,
    @SerializedName("image") private val image: String? = null,
    @SerializedName("user") private val user: Int? = null
) {
    /**
     * Two contacts are equal only when every field matches, so a differing private field such as
     * dateUpdated makes otherwise identical contacts unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpportunityContact) return false

        if (id != other.id) return false
        if (dateCreated != other.dateCreated) return false
        if (dateUpdated != other.dateUpdated) return false
        if (title != other.title) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (email != other.email) return false
        if (phoneNumber != other.phoneNumber) return false
        if (gender != other.gender) return false
        if (image != other.image) return false
        if (user != other.user) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 each time, and a null field
     * counts as 0. user adds its Int value directly, so a contact with only user set to 5 hashes
     * to 5.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (dateCreated?.hashCode() ?: 0)
        result = 31 * result + (dateUpdated?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (user ?: 0)
        return result
    }

    override fun toString(): String {
        return "OpportunityContact(id=$id, dateCreated=$dateCreated, dateUpdated=$dateUpdated, title=$title," +
                " firstName=$firstName, lastName=$lastName, email=$email, phoneNumber=$phoneNumber, gender=$gender," +
                " image=$image, user=$user)"
    }
}
