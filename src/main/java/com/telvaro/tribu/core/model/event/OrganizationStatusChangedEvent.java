/*
 * Event class with no fields, so instances carry only their type.
 */
package com.telvaro.tribu.core.model.event;

public final class OrganizationStatusChangedEvent {
    public OrganizationStatusChangedEvent(Boolean isApproved) {}
}
