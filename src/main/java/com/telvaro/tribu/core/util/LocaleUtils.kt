package com.telvaro.tribu.core.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.telvaro.tribu.core.preference.PersistencePreference
import java.util.Locale

object LocaleUtils {

    /** The language chosen in the app (PersistencePreference.selectedLanguageCode). */
    @JvmStatic
    fun getCurrentLanguage(): SupportedLanguage =
        SupportedLanguage.fromStringCode(PersistencePreference.selectedLanguageCode)

    /** "es_MX" gives Locale("es", "MX"), "he" gives Locale("he"). */
    @JvmStatic
    fun toLocale(code: String): Locale {
        val parts = code.split('_', '-')
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
    }
}

/** The locale this context's resources use. */
fun Context.getCurrentLocale(): Locale {
    val configuration = resources.configuration
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0]
    else @Suppress("DEPRECATION") configuration.locale
}

@JvmName("getCurrentLocaleOf")
fun getCurrentLocale(context: Context): Locale = context.getCurrentLocale()

/**
 * Applies the app's chosen language: it becomes the default locale and the locale of the given
 * context's resources, and the returned context (for attachBaseContext) is configured with it.
 */
fun updateLocale(context: Context): Context {
    val locale = LocaleUtils.toLocale(LocaleUtils.getCurrentLanguage().code)
    Locale.setDefault(locale)
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    configuration.setLayoutDirection(locale)
    @Suppress("DEPRECATION")
    context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    return context.createConfigurationContext(configuration)
}
