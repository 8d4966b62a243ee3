/*
 * Maps locale codes to the UI languages the app supports, each carrying its locale code, a string
 * resource for its display name and a value for the API. fromStringCode turns a raw code back into
 * an entry and falls back to ENGLISH for anything it does not match.
 */
package com.telvaro.tribu.core.util

import androidx.annotation.StringRes
import com.telvaro.general.R

enum class SupportedLanguage(
    val code: String,
    @StringRes val displayName: Int,
    val apiValue: String = ""
) {
    ENGLISH("en", R.string.select_language_fragment_english, "en"),
    HEBREW("he", R.string.select_language_fragment_hebrew, "he"),
    ARABIC("ar", R.string.select_language_fragment_arabic, "ar"),
    RUSSIAN("ru", R.string.select_language_fragment_russian, "ru"),
    GREEK("el", R.string.select_language_fragment_greek, "el"),
    SPANISH("es", R.string.select_language_fragment_spanish, "es"),
    MEXICO("es_MX", R.string.select_language_fragment_mexico, "es-mx"),
    FRENCH("fr", R.string.select_language_fragment_french, "fr"),
    UKRAINIAN("uk_UA", R.string.select_language_fragment_ukrainian, "uk-ua"),
    ;

    companion object {
        /**
         * Matching is exact: both "iw" and "he" give HEBREW, and regional codes need the
         * underscore form, so "es_MX" gives MEXICO while "es-mx", "en" or an empty code all give
         * ENGLISH.
         */
        internal fun fromStringCode(code: CharSequence): SupportedLanguage = when (code) {
            "iw", "he" -> HEBREW
            "ar" -> ARABIC
            "ru" -> RUSSIAN
            "el" -> GREEK
            "es" -> SPANISH
            "es_MX" -> MEXICO
            "fr" -> FRENCH
            "uk_UA" -> UKRAINIAN
            else -> ENGLISH
        }
    }
}
