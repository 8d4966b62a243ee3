package com.telvaro.tribu.ui.fragment.login

import com.telvaro.tribu.AppTest
import com.telvaro.tribu.ui.fragment.home.HomeFragment
import com.telvaro.tribu.ui.fragment.login.code.LoginCodeFragment
import com.telvaro.tribu.ui.fragment.login.profile.CreateProfileFragment
import org.junit.Assert.assertTrue
import org.junit.Test

/** A1, A2: the phone number gets a code by SMS (the server's log), and the code screen takes it. */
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
}
