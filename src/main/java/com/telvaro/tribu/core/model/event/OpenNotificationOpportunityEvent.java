/*
 * Event class with no fields, so an instance signals by its type alone.
 */
package com.telvaro.tribu.core.model.event;

public final class OpenNotificationOpportunityEvent {}
