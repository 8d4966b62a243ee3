package com.telvaro.tribu.ui.fragment.login

import android.Manifest
import android.view.View
import com.telvaro.general.R
import com.telvaro.tribu.AppTest
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.login.location.LocationEnableFragment
import com.telvaro.tribu.ui.fragment.login.profile.CreateProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A1, A2: the phone number gets a code by SMS (the server's log), and the code screen takes it; A3-A7 onboarding. */
class LoginTest : AppTest() {

    @Test
    fun newNumberGetsACodeThatOpensProfileCreation() {
        launch()
        enterPhoneAndCode("509876543")
        waitForScreen<CreateProfileFragment>()
    }

    @Test
    fun knownNumberLogsInToHome() {
        loginAs(DANA)
        assertTrue(screen() is HomeFragment)
    }

    /** A3 */
    @Test
    fun newUserCreatesProfileAndReachesLocationScreen() {
        createProfile("509870003", "Noa", "Levi")
        assertTrue(server.logLines().any { it.startsWith("POST /2.0/auth/phone/sign_up/ -> 201") })
        assertTrue(server.logLines().any { it.contains("sign up: user") && it.contains("Noa Levi (+972509870003)") })
    }

    /** A4 */
    @Test
    fun newUserAllowsLocationAndReachesHome() {
        createProfile("509870004", "Avi", "Cohen")
        click(R.id.enable_location_enable_button)
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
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
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    /** From a new install: a new number, its code, then the names on the profile screen and "create". */
    private fun createProfile(local: String, first: String, last: String): LocationEnableFragment {
        launch()
        enterPhoneAndCode(local)
        waitForScreen<CreateProfileFragment>()
        type(R.id.create_profile_fragment_name, first)
        type(R.id.create_profile_fragment_surname, last)
        assertEquals(View.VISIBLE, view<View>(R.id.create_profile_fragment_create_account).visibility)
        click(R.id.create_profile_fragment_create_account)
        return waitForScreen()
    }
}
