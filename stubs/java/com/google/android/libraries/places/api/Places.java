// Stand-in for Places of the Places SDK 2.x (com.google.android.libraries.places.api): the entry
// point. initialize keeps the API key; createClient gives a PlacesClient that asks the project's
// server for predictions and place details (see PlacesServerClient).
package com.google.android.libraries.places.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(@NonNull Context context, @NonNull String apiKey) {
        Places.apiKey = apiKey;
    }

    @NonNull
    public static PlacesClient createClient(@NonNull Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesServerClient();
    }
}
