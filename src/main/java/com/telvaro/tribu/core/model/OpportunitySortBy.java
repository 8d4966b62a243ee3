/*
 * Sort orders, each carrying the literal string sent to the API as its sort value.
 */
package com.telvaro.tribu.core.model;

public enum OpportunitySortBy {
    DISTANCE("distance,-is_internal,name"),

    DATE_CREATED("date_created");

    private final String apiValue;

    OpportunitySortBy(String apiValue) {
        this.apiValue = apiValue;
    }

    public final String getApiValue() {
        return apiValue;
    }
}
