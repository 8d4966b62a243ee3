// Stand-in for AutocompletePrediction of the Places SDK 2.x
// (com.google.android.libraries.places.api.model): one suggested place for the typed text. The
// texts come back with the given style on the parts that match the typed text.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String fullText;
    private final String query;

    /** query is the text the prediction was made for. */
    public AutocompletePrediction(@NonNull String placeId, @NonNull String primaryText, @NonNull String fullText, @NonNull String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
        this.query = query;
    }

    @NonNull
    public String getPlaceId() {
        return placeId;
    }

    @NonNull
    public SpannableString getPrimaryText(@Nullable CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    @NonNull
    public SpannableString getFullText(@Nullable CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (matchStyle == null || q.isEmpty()) return result;
        String lower = text.toLowerCase(Locale.ROOT);
        for (int at = lower.indexOf(q); at >= 0; at = lower.indexOf(q, at + q.length())) {
            result.setSpan(CharacterStyle.wrap(matchStyle), at, at + q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
