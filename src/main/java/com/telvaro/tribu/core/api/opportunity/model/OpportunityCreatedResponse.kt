/*
 * Models the body returned after an opportunity is created, which Gson fills field by field
 * through reflection. The no-argument constructor sets defaults of 0, empty text, an empty list
 * and false, and these remain whenever a key is missing from the JSON. Only id and name can be
 * read from outside. The private fields show up only through equality, hashing and toString, which
 * all cover the same eleven fields.
 */
package com.telvaro.tribu.core.api.opportunity.model

import com.google.gson.annotations.SerializedName

class OpportunityCreatedResponse() {

    @SerializedName("id")
    val id: Int = 0

    @SerializedName("name")
    val name: String = ""

    @SerializedName("description")
    private var description: String = ""

    @SerializedName("organization")
    private var organization: Int = 0

    @SerializedName("max_volunteers")
    private var maxVolunteers: Int = 0

    @SerializedName("min_volunteers")
    private var minVolunteers: Int = 0

    /**
     * Holds category ids; equals compares the lists element by element, in order.
     */
    @SerializedName("categories")
    private var categories: List<Int> = emptyList()

    @SerializedName("contact")
    private var contact: Int = 0

    @SerializedName("status")
    private var status: Int = 0

    @SerializedName("address")
    private var address: String = ""

    @SerializedName("public_type")
    private var publicType: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpportunityCreatedResponse) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (organization != other.organization) return false
        if (maxVolunteers != other.maxVolunteers) return false
        if (minVolunteers != other.minVolunteers) return false
        if (categories != other.categories) return false
        if (contact != other.contact) return false
        if (status != other.status) return false
        if (address != other.address) return false
        if (publicType != other.publicType) return false

        return true
    }

    /**
     * Int fields are added as they are and publicType counts as 1 or 0. An empty categories list
     * adds 1, not 0, because an empty List hashes to 1, while an empty String hashes to 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + organization
        result = 31 * result + maxVolunteers
        result = 31 * result + minVolunteers
        result = 31 * result + categories.hashCode()
        result = 31 * result + contact
        result = 31 * result + status
        result = 31 * result + address.hashCode()
        result = 31 * result + (if (publicType) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "OpportunityCreatedResponse(id=$id, name=$name, description=$description, organization=$organization, " +
                "maxVolunteers=$maxVolunteers, minVolunteers=$minVolunteers, categories=$categories, contact=$contact, " +
                "status=$status, address=$address, publicType=$publicType)"
    }
}
