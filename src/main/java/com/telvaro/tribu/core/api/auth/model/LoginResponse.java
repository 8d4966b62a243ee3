/*
 * Gson-mapped login result holding an auth token, a profile and a terms-acceptance flag, all read
 * through getters.
 */
package com.telvaro.tribu.core.api.auth.model;

import com.google.gson.annotations.SerializedName;
import com.telvaro.tribu.core.model.room.profile.model.Profile;

public final class LoginResponse {

    /**
     * Boxed, so it stays null when the response omits the field.
     */
    @SerializedName("terms_of_use_accepted")
    private Boolean termsOfUseAccepted;
    @SerializedName("key")
    private String authToken = "";
    @SerializedName("user")
    private Profile profile;

    public final String getAuthToken() {
        return authToken;
    }

    public final Profile getProfile() {
        return profile;
    }

    public final Boolean getTermsOfUseAccepted() {
        return termsOfUseAccepted;
    }
}
