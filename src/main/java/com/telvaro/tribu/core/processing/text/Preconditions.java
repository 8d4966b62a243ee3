/*
 * Singleton wrapper over Objects.requireNonNull: each checkNotNull returns its argument unchanged
 * or throws NullPointerException, and the two-argument form puts the given message in the
 * exception.
 */
package com.telvaro.tribu.core.processing.text;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class Preconditions {
    public static final Preconditions INSTANCE = new Preconditions();

    private Preconditions() {
    }

    public final <T> T checkNotNull(@NonNull T p) {
        return Objects.requireNonNull(p);
    }

    public final <T> T checkNotNull(@NonNull T p, @NonNull String message) {
        return Objects.requireNonNull(p, message);
    }
}
