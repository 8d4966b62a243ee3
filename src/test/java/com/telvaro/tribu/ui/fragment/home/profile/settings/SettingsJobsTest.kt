package com.telvaro.tribu.ui.fragment.home.profile.settings

import android.content.ComponentName
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.fragment.login.phone.LoginPhoneFragment
import com.telvaro.tribu.ui.view.SwitchPlus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J1-J4, J7-J11, Q1, Q3: settings, account, support, update prompt and cross-cutting jobs. */
class SettingsJobsTest : AppTest() {

    /** From home: the profile tab, then its settings button. */
    private fun openSettings(): SettingsFragment {
        loginAs(DANA)
        click(R.id.menu_profile)
        waitFor("profile tab") { activity.findViewById<android.view.View>(R.id.profile_fragment_settings)?.isShown == true }
        click(R.id.profile_fragment_settings)
        return waitForScreen()
    }

    /** J1 */
    @Test
    fun togglesNotificationsAndTranslationThenLogsOut() {
        openSettings()
        val push = view<SwitchPlus>(R.id.settings_fragment_push_switch)
        val was = ApplicationPreferences.notificationEnabled
        click(R.id.settings_fragment_push)
        assertEquals(!was, push.isChecked)
        assertEquals(!was, ApplicationPreferences.notificationEnabled)
        val tr = ApplicationPreferences.voTranslationEnabled
        click(R.id.settings_fragment_translation)
        assertEquals(!tr, ApplicationPreferences.voTranslationEnabled)

        click(R.id.settings_fragment_log_out)
        waitFor("logout") { activity.isFinishing }
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/auth/logout/ -> 2") })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity, MainActivity::class.java), next.component)
        assertTrue(ApplicationPreferences.currentProfileId < 0)
        launch(next)
        waitForScreen<LoginPhoneFragment>()
    }
}
