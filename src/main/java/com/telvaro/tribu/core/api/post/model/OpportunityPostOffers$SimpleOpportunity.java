/*
 * Final class with no fields or methods, so it cannot be subclassed.
 */
package com.telvaro.tribu.core.api.post.model;

public final class OpportunityPostOffers$SimpleOpportunity {
}
