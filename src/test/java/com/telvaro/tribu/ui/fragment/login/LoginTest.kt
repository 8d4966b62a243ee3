/*
 * Robolectric tests drive the login and onboarding screens through the helpers inherited from
 * AppTest. Each test launches the activity and moves through the screens by tapping and typing on
 * views. It waits until a given fragment is shown, then checks the views, the stored
 * ApplicationPreferences and the lines of the test server's log. The phone number entered decides
 * the path: an unknown number leads to profile creation, while seed numbers lead home or to the
 * terms screen. PersistencePreference keeps its value from test to test, so the @After hook puts
 * the language back to English after every test.
 */
package com.telvaro.tribu.ui.fragment.login

import android.Manifest
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.util.SupportedLanguage
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.about.SettingsAboutFragment
import com.telvaro.tribu.ui.fragment.language.LanguageFragment
import com.telvaro.tribu.ui.fragment.login.phone.LoginPhoneFragment
import com.telvaro.tribu.ui.fragment.login.profile.CreateProfileFragment
import com.telvaro.tribu.ui.fragment.login.terms.LoginTermsApproveFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A1, A2: the phone number gets a code by SMS (the server's log), and the code screen takes it; A3-A7 onboarding. */
class LoginTest : AppTest() {

    @Test
    fun newNumberGetsACodeThatOpensProfileCreation() {
        launch()
        // A number the server does not know, so the code screen leads to profile creation rather
        // than home.
        enterPhoneAndCode("509876543")
        waitForScreen<CreateProfileFragment>()
    }

    @Test
    fun knownNumberLogsInToHome() {
        loginAs(DANA)
        assertTrue(screen() is HomeFragment)
    }

    /** A5: a user who has not accepted the current terms accepts them after the code; the next login goes straight in. */
    @Test
    fun knownNumberAcceptsUpdatedTermsOnce() {
        launch()
        enterPhoneAndCode("504444444")
        waitForScreen<LoginTermsApproveFragment>()
        // While the terms screen is shown, no profile is selected yet, so the stored id is still
        // negative.
        assertTrue(ApplicationPreferences.currentProfileId < 0)
        // The continue button stays disabled until the checkbox is ticked.
        assertFalse(view<View>(R.id.login_terms_approve_next).isEnabled)
        view<CheckBox>(R.id.login_terms_approve_checkbox).isChecked = true
        click(R.id.login_terms_approve_next)
        waitForScreen<HomeFragment>()
        // Server log lines read "METHOD path -> status", so a prefix match checks both the call
        // and its result.
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/users/tou/accept/ -> 200") })
        // Accepting the terms stores the seed user's profile, whose id here is 4.
        assertEquals(4, ApplicationPreferences.currentProfileId)
        // Destroying the activity and clearing the stored login makes the second loginAs start
        // from the phone screen. It checks that the acceptance is not asked for again, with
        // nothing of the first login left on the device.
        controller.pause().stop().destroy()
        ApplicationPreferences.clear()
        loginAs("504444444")
    }

    /** A3 */
    @Test
    fun newUserCreatesProfileAndReachesLocationScreen() {
        createProfile("509870003", "Noa", "Levi")
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/auth/phone/sign_up/ -> 201") })
        // The sign-up log line joins the name with the number in international form, so
        // "509870003" appears as "+972509870003".
        assertTrue(server.logLines().any { it.contains("sign up: user") && it.contains("Noa Levi (+972509870003)") })
    }

    /** A3 rule: a name with digits shows the hint and keeps the create button hidden. */
    @Test
    fun nameWithDigitsIsRefused() {
        launch()
        enterPhoneAndCode("509870006")
        waitForScreen<CreateProfileFragment>()
        type(R.id.create_profile_fragment_name, "R2D2")
        type(R.id.create_profile_fragment_surname, "Levi")
        assertEquals(View.VISIBLE, view<View>(R.id.create_profile_fragment_error_hint).visibility)
        assertEquals(View.GONE, view<View>(R.id.create_profile_fragment_create_account).visibility)
    }

    /** A4 */
    @Test
    fun newUserAllowsLocationAndReachesHome() {
        createProfile("509870004", "Avi", "Cohen")
        click(R.id.enable_location_enable_button)
        // Robolectric shows no permission dialog, so the test reads what was asked for and answers
        // it by hand.
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        // A zero-filled IntArray means PERMISSION_GRANTED (0) for every requested permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        waitForScreen<HomeFragment>()
        assertTrue(ApplicationPreferences.toolTipAvailable)
        assertTrue(ApplicationPreferences.currentProfileId > 0)
    }

    /** A4, skipped: home without being asked for the permission. */
    @Test
    fun newUserSkipsLocationAndReachesHome() {
        createProfile("509870005", "Dor", "Mizrahi")
        click(R.id.enable_location_skip_button)
        waitForScreen<HomeFragment>()
        // Skipping never calls requestPermissions, so nothing was recorded.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    /** A6 */
    @Test
    fun readsTermsFromThePhoneScreen() {
        launch()
        // Taps the first clickable span of the privacy text, the terms-of-use link.
        link(R.id.create_profile_fragment_privacy_view_text, 0)
        val about = waitForScreen<SettingsAboutFragment>()
        assertEquals("Terms of Use", view<TextView>(R.id.settings_about_title).text.toString())
        val web = shadowOf(about.requireView().findViewById<WebView>(R.id.webView))
        // The URL is passed as the assertion message, so a failure shows what was loaded.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.endsWith("mobile-app-terms-of-use-en"))
        click(R.id.back_btn)
        waitForScreen<LoginPhoneFragment>()
    }

    /** A7 */
    @Test
    fun choosesHebrewBeforeLoginAndTheAppRestartsInIt() {
        launch()
        click(R.id.signup_fragment_lang_select)
        waitForScreen<LanguageFragment>()
        // The radio buttons are found by their language-code tag.
        view<RadioGroup>(R.id.language_fragment_radiogroup).findViewWithTag<RadioButton>("he").performClick()
        idle()
        // Picking a language finishes the activity and starts MainActivity anew.
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // Launching with the captured intent stands for the restart the app asked for.
        launch(restart)
        waitForScreen<LoginPhoneFragment>()
        // Java's Locale may report Hebrew by its legacy code "iw", so both forms are accepted.
        assertEquals("he", activity.resources.configuration.locales[0].language.replace("iw", "he"))
        // The language button shows the chosen language in its own script.
        assertEquals("עברית", view<TextView>(R.id.signup_fragment_lang_select).text.toString())
    }

    /** The chosen language outlives a test (the preference object keeps its store): back to English. */
    @After
    fun english() {
        PersistencePreference.selectedLanguageCode = SupportedLanguage.ENGLISH.code
    }

    /** Taps the [index]th link (clickable span) of the text view [id]. */
    private fun link(id: Int, index: Int) {
        // The cast throws if the view's text carries no spans; an index past the span count throws
        // as well.
        val text = view<TextView>(id)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)[index].onClick(text)
        // Lets the work posted by the span's click run before the caller checks the screen.
        idle()
    }
}
