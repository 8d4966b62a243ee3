/*
 * Carries the user status returned by a join request. status is null when the key is missing.
 * Equality and hashing depend on status alone, and a null status hashes to 0.
 */
package com.telvaro.tribu.core.api.opportunity.model

import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.UserStatus

class OpportunityJoinResponse(
    @SerializedName("status") val status: UserStatus? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpportunityJoinResponse) return false
        if (status != other.status) return false
        return true
    }

    override fun hashCode(): Int {
        return status?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "OpportunityJoinResponse(status=$status)"
    }
}
