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
import android.view.View
import android.widget.TextView
import com.telvaro.tribu.ui.fragment.home.profile.edit.EditProfileFragment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/** J1-J4, J7-J11, Q1, Q3: settings, account, support, update prompt and cross-cutting jobs. */
class SettingsJobsTest : AppTest() {

    /** From home: the profile tab, then its settings button. */
    private fun openSettings(user: String = DANA): SettingsFragment {
        loginAs(user)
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

    /** J2 */
    @Test
    fun editsMyProfileName() {
        openSettings()
        click(R.id.settings_fragment_edit_profile)
        waitForScreen<EditProfileFragment>()
        waitFor("profile shown") { view<TextView>(R.id.edit_profile_fragment_name).text.isNotEmpty() }
        type(R.id.edit_profile_fragment_name, "Danielle")
        click(R.id.edit_profile_fragment_complete_button)
        waitForScreen<SettingsFragment>()
        assertTrue(server.logLines().any { Regex("PATCH /2.0/users/\\d+/update/ -> 200").containsMatchIn(it) })
        click(R.id.settings_fragment_edit_profile)
        waitForScreen<EditProfileFragment>()
        waitFor("new name read back") { view<TextView>(R.id.edit_profile_fragment_name).text.toString() == "Danielle" }
    }

    /** J3 */
    @Test
    fun deletesMyAccount() {
        openSettings("503333333") // a member no other test here logs in as
        click(R.id.settings_fragment_edit_profile)
        waitForScreen<EditProfileFragment>()
        click(R.id.edit_profile_fragment_delete_account)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.delete_account_confirm_dialog_confirm_btn).performClick()
        waitFor("account deleted") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/users/delete/ -> 2") })
        assertEquals(activity.getString(R.string.account_deleted_info_message), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        launch(shadowOf(activity).nextStartedActivity)
        waitForScreen<LoginPhoneFragment>()
    }
}
