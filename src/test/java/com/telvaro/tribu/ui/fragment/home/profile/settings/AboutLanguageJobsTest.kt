package com.telvaro.tribu.ui.fragment.home.profile.settings

import android.provider.Settings
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.fcm.TribuMessagingService
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.util.SupportedLanguage
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.about.SettingsAboutFragment
import com.telvaro.tribu.ui.fragment.language.LanguageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J5, J6: About / Terms / Privacy and the app language, from the settings screen. */
class AboutLanguageJobsTest : AppTest() {

    /** J5 */
    @Test
    fun readsAboutAndPrivacyFromSettings() {
        openSettings()
        click(R.id.settings_fragment_about)
        waitForScreen<SettingsAboutFragment>()
        assertEquals(activity.getString(R.string.settings_about_screen_title), view<TextView>(R.id.settings_about_title).text.toString())
        assertTrue(view<TextView>(R.id.settings_about_content).text.isNotBlank())
        click(R.id.back_btn)
        waitForScreen<SettingsFragment>()
        click(R.id.settings_fragment_privacy)
        val about = waitForScreen<SettingsAboutFragment>()
        assertEquals("Privacy Policy", view<TextView>(R.id.settings_about_title).text.toString())
        val web = shadowOf(about.requireView().findViewById<WebView>(R.id.webView))
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.endsWith("mobile-app-privacy-en"))
    }

    /** J6 */
    @Test
    fun changesTheLanguageOnTheServerAndRestartsInIt() {
        openSettings()
        // The device's id (a real one always has it), then Firebase hands the app its push token, and the app registers this device on the server.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        Robolectric.buildService(TribuMessagingService::class.java).create().get().onNewToken("fcm-dana")
        // The server's answer is handled when the app has stored the device's server id; before that a change would register again.
        waitFor("the device registration") {
            server.logLines().any { it.startsWith("POST /2.0/devices/ -> 201") } && ApplicationPreferences.apiDeviceId != -1
        }
        click(R.id.settings_fragment_language)
        waitForScreen<LanguageFragment>()
        view<RadioGroup>(R.id.language_fragment_radiogroup).findViewWithTag<RadioButton>("fr").performClick()
        waitFor("the app to restart") { activity.isFinishing }
        waitFor("the device's language on the server") { server.logLines().any { Regex("PATCH /2.0/devices/\\d+/ -> 200").containsMatchIn(it) } }
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        launch(restart)
        waitForScreen<HomeFragment>()
        assertEquals("fr", activity.resources.configuration.locales[0].language)
    }

    /** The chosen language outlives a test (the preference object keeps its store): back to English. */
    @After
    fun english() {
        PersistencePreference.selectedLanguageCode = SupportedLanguage.ENGLISH.code
    }

    /** Logs in as Dana, then the profile tab and its settings button. */
    private fun openSettings(): SettingsFragment {
        loginAs(DANA)
        click(R.id.menu_profile)
        waitFor("the profile tab") { activity.findViewById<android.view.View>(R.id.profile_fragment_settings) != null }
        click(R.id.profile_fragment_settings)
        return waitForScreen()
    }
}
