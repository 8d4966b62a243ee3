/*
 * Reasons that joining a private opportunity can fail, given as plain enum constants.
 */
package com.telvaro.tribu.core.model;

public enum PrivateOpportunityJoinErrorStatus {
    EXPIRED,
    DELETED,
    INACTIVE,
    WRONG_GROUP,
    PENDING_ORG
}
