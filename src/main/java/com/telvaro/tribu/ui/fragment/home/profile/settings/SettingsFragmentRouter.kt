/*
 * Declares the screens and actions that the settings presenter opens for settings-row taps, on top
 * of the base router's methods.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface SettingsFragmentRouter : BaseFragmentRouter {
    fun showEditProfile()
    fun showPrivacy()
    fun showLanguageSelection()
    fun scanQr()
    fun showAbout()
    fun showTerms()
    fun showAddressesListing()
    fun showBlockedUsers()
}
