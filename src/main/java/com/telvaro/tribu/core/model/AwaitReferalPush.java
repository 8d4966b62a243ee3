/*
 * Immutable value that pairs an organization id with an opportunity id. It is compared and hashed
 * by both fields, so equal pairs match as map keys or set entries.
 */
package com.telvaro.tribu.core.model;

public final class AwaitReferalPush {
    private final int organizationId;
    private final int opportunityId;

    public AwaitReferalPush(int organizationId, int opportunityId) {
        this.organizationId = organizationId;
        this.opportunityId = opportunityId;
    }

    public final int getOrganizationId() {
        return organizationId;
    }

    public final int getOpportunityId() {
        return opportunityId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AwaitReferalPush)) {
            return false;
        }
        AwaitReferalPush push = (AwaitReferalPush) other;
        if (organizationId != push.organizationId) {
            return false;
        }
        return opportunityId == push.opportunityId;
    }

    @Override
    public int hashCode() {
        // Combines both ids. For example, (2, 5) gives 2*31+5 = 67. Equal objects always get equal
        // hashes, and large ids wrap on int overflow without harm.
        return organizationId * 31 + opportunityId;
    }

    @Override
    public String toString() {
        return "AwaitReferalPush(organizationId=" + organizationId + ", opportunityId=" + opportunityId + ")";
    }
}
