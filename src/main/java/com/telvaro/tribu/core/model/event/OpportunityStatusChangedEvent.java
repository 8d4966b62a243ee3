/*
 * Event class with no fields; only its type carries meaning when posted.
 */
package com.telvaro.tribu.core.model.event;

public final class OpportunityStatusChangedEvent {}
