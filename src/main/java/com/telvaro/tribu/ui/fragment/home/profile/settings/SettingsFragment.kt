/*
 * Settings screen view that exposes each row, button and switch as an RxJava stream for the
 * presenter to subscribe to, and takes back the version text and switch states through setter
 * methods. The presenter is resolved lazily from Koin and handed to the base class through
 * getPresenter. createRouter supplies an object that turns presenter requests into Navigation
 * component moves. Every stream and setter looks its view up through requireView, so they only
 * work while the fragment has a view.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.InitialValueObservable
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.about.SettingsAboutFragmentPresenter
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.SwitchPlus
import io.reactivex.Observable
import kotlin.Unit
import org.koin.android.ext.android.inject

class SettingsFragment : BaseFragment(), SettingsFragmentView {

    /**
     * A fresh click Observable is built on each call. requireView throws if the fragment has no
     * view yet or no longer has one.
     */
    override fun onQrScanClick(): Observable<Unit> = requireView().findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.qr_btn).clicks()

    /**
     * Resolved from Koin on first access. The module declares it as a factory, so each fragment
     * gets its own presenter instance.
     */
    val mPresenter: ISettingsFragmentPresenter by inject()

    /**
     * The cast is unchecked: generic arguments are erased at runtime, so a type mismatch in the
     * arguments does not surface at this line.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter(): Any {
        // About, Privacy and Terms all navigate to the same destination. Only the serialized
        // ABOUT_TYPE value in the argument Bundle tells that screen which content to show.
        return object : SettingsFragmentRouter {

            override fun scanQr() {
                findNavController().navigate(
                    R.id.action_settingsFragment_to_qrScanerFragment,
                )
            }

            override fun showAbout() {
                val b = Bundle()
                b.putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.About)
                findNavController().navigate(
                    R.id.action_settingsFragment_to_settingsAboutFragment,
                    b
                )
            }

            override fun showEditProfile() {
                findNavController().navigate(
                    R.id.action_settingsFragment_to_editProfileFragment,
                )
            }

            override fun showLanguageSelection() {
                findNavController().navigate(
                    R.id.action_settingsFragment_to_languageFragment,
                )
            }

            override fun showAddressesListing() {
                findNavController().navigate(
                    R.id.action_settingsFragment_to_addressListingFragment,
                )
            }

            override fun showPrivacy() {
                val b = Bundle()
                b.putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Privacy)
                findNavController().navigate(
                    R.id.action_settingsFragment_to_settingsAboutFragment,
                    b
                )
            }

            override fun showTerms() {
                val b = Bundle()
                b.putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Terms)
                findNavController().navigate(
                    R.id.action_settingsFragment_to_settingsAboutFragment,
                    b
                )
            }

            override fun showBlockedUsers() {
                findNavController().navigate(
                    R.id.action_settingsFragment_to_blockedUsersFragment,
                )
            }
        }
    }

    /**
     * Layout, string and navigation action ids come from the com.telvaro.general R class, while
     * view ids come from com.telvaro.tribu.R.
     */
    override fun layoutId(): Int = R.layout.settings_layout

    override fun onAboutClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_about).clicks()

    override fun onBackClick(): Observable<Unit> =
        requireView().findViewById<AppCompatImageView>(com.telvaro.tribu.R.id.back_btn).clicks()

    override fun onPushClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_push).clicks()

    /**
     * checkedChanges emits the switch's current state as soon as it is subscribed to, then each
     * later change. That includes changes made by setPushSwitch, so the presenter also receives
     * its own writes unless it skips or filters them.
     */
    override fun onPushSwitchClick(): InitialValueObservable<Boolean> =
        requireView().findViewById<SwitchPlus>(com.telvaro.tribu.R.id.settings_fragment_push_switch).checkedChanges()

    override fun onTermsClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_terms).clicks()

    override fun onEditProfileClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_edit_profile).clicks()

    override fun onPrivacyClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_privacy).clicks()

    override fun onLanguageClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_language).clicks()

    override fun onAddressClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_address).clicks()

    override fun onLogOutClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_log_out).clicks()

    override fun onBlockedClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_blocked_users).clicks()

    override fun onTranslationClick(): Observable<Unit> =
        requireView().findViewById<FrameLayout>(com.telvaro.tribu.R.id.settings_fragment_translation).clicks()

    /**
     * This stream has the same initial-value behaviour as the push switch stream, and
     * setTranslationSwitch writes also flow back into it.
     */
    override fun onTranslationSwitchClick(): InitialValueObservable<Boolean> =
        requireView().findViewById<SwitchPlus>(com.telvaro.tribu.R.id.settings_fragment_translation_switch)
            .checkedChanges()

    /**
     * The build code is appended in parentheses after the formatted version string. For
     * versionName 2.4.1 and code 57, the text is whatever settings_screen_version makes of 2.4.1,
     * followed by " (57)".
     */
    override fun setVersionName(versionName: String, code: Int) {
        requireView().findViewById<ExtendedTextView>(com.telvaro.tribu.R.id.settings_fragment_version).text =
            "${resources.getString(R.string.settings_screen_version, versionName)} ($code)"
    }

    override fun setPushSwitch(isTrue: Boolean) {
        requireView().findViewById<SwitchPlus>(com.telvaro.tribu.R.id.settings_fragment_push_switch).isChecked =
            isTrue
    }

    override fun setTranslationSwitch(isTrue: Boolean) {
        requireView().findViewById<SwitchPlus>(com.telvaro.tribu.R.id.settings_fragment_translation_switch).isChecked =
            isTrue
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
