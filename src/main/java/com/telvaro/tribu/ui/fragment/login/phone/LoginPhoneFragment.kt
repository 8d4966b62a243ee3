/*
 * Drives the phone-number login screen as a passive view: it exposes the form's Rx streams (phone
 * text, country and language taps, privacy checkbox, send-code taps) and the callbacks declared by
 * LoginPhoneFragmentView, while the injected presenter decides what happens. Navigation requests
 * from the presenter go through the anonymous router from createRouter, which maps each one to a
 * navigation action or to closing the activity. If a profile id is already stored, onCreate skips
 * this screen entirely. Most methods look views up with requireView, so they may only be called
 * while the fragment's view exists.
 */
package com.telvaro.tribu.ui.fragment.login.phone

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.navigation.fragment.findNavController

import com.jakewharton.rxbinding3.InitialValueObservable
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.LocaleUtils
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.about.SettingsAboutFragmentPresenter
import com.telvaro.tribu.ui.fragment.login.code.LoginCodeFragment
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.Country
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.CountryCodeDialog
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedEditText
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import com.telvaro.tribu.ui.view.runOnUiThread

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Locale

import org.koin.android.ext.android.inject

class LoginPhoneFragment : BaseFragment(), LoginPhoneFragmentView {
    private lateinit var countryCodeDialog: CountryCodeDialog

    /**
     * Koin's inject resolves lazily on first access, and the module binds the presenter as a
     * factory, so each fragment instance gets its own presenter.
     */
    val mPhoneFragmentPresenter: ILoginPhoneFragmentPresenter by inject()

    /**
     * Generic arguments are erased, so at runtime only the presenter's class is checked against
     * BaseFragmentPresenter, not its type parameters.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPhoneFragmentPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun onSetupWindowBehavior(): WindowBehavior {
        // Sets up the window for this screen: a coloured navigation bar, a white window background
        // and the given soft-input adjustment.
        return WindowBehavior.Builder()
            .windowNavigationBehavior(WindowNavigationBehaviour.colored(R.color.melon, null))
            .windowBackground(android.R.color.white)
            .adjustSoftInput(16)
            .build()
    }

    override fun createRouter(): Any {
        return object : LoginPhoneFragmentRouter {
            override fun openLanguageSelectScreen() {
                findNavController().navigate(R.id.action_loginPhoneFragment_to_languageFragment)
            }

            /**
             * The isRegistering flag is passed unchanged to the code screen through its own
             * argument bundle.
             */
            override fun openLoginCodeScreen(phoneNumber: String, isRegistering: Boolean) {
                val args = LoginCodeFragment.createExtras(phoneNumber, isRegistering)
                findNavController().navigate(
                    R.id.action_loginPhoneFragment_to_loginCodeFragment,
                    args
                )
            }

            /**
             * Back closes the hosting activity rather than popping the back stack, because this is
             * the entry screen of the login flow.
             */
            override fun onBackPressed() {
                requireActivity().finish()
            }

            override fun showPrivacyPolicy() {
                // Privacy and terms both open the same about destination; only the serializable
                // "ABOUT_TYPE" argument differs between them.
                val args =
                    Bundle().apply { putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Privacy) }
                findNavController().navigate(
                    R.id.action_loginPhoneFragment_to_settingsAboutFragment,
                    args
                )
            }

            override fun showTerms() {
                val args =
                    Bundle().apply { putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Terms) }
                findNavController().navigate(
                    R.id.action_loginPhoneFragment_to_settingsAboutFragment,
                    args
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setInterceptBackAction(true)
        // Any stored profile id other than -1 counts as an existing login, so the screen navigates
        // straight on to organization search.
        if (ApplicationPreferences.currentProfileId != -1) {
            findNavController().navigate(R.id.action_loginPhoneFragment_to_searchOrganizationFragment)
        }
    }

    override fun layoutId() = R.layout.login_phone_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the current language, underlined
        requireView().findViewById<ExtendedTextView>(R.id.signup_fragment_lang_select).apply {
            // Assigning replaces every existing paint flag with underline alone instead of adding
            // to them.
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
            // displayName is used as a string resource id, so the label follows the app's
            // translations.
            text = getString(LocaleUtils.getCurrentLanguage().displayName)
        }
    }


    override fun showPhoneNumberError() {
        requireView().findViewById<ExtendedTextView>(R.id.signup_phone_fragment_phone_error).visibility = View.VISIBLE
        requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone).showError(false)
    }

    /**
     * textChanges emits the current text on subscribe, so the field's state is evaluated once
     * right away; the caller owns the returned Disposable. Any edit hides the error label. Empty
     * text clears the field state. Non-empty text shows the clear button, plus the correct mark
     * only when the presenter accepts the number.
     */
    override fun phoneChanged(): Disposable {
        return requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone)
                    .textChanges()
                    .subscribe {
                        if (requireView().findViewById<ExtendedTextView>(R.id.signup_phone_fragment_phone_error).visibility == View.VISIBLE)
                            requireView().findViewById<ExtendedTextView>(R.id.signup_phone_fragment_phone_error).visibility = View.GONE

                        // Validation uses the raw field text together with the country label text,
                        // which onCountrySelected formats like "(US) +1".
                        val isPhoneValid
                                = mPhoneFragmentPresenter.isPhoneValid(requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone).text.toString(), requireView().findViewById<ExtendedTextView>(R.id.signup_phone_fragment_countrycode).text.toString())
                        if (it.isNotEmpty()) {
                            requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone).showClearButton()

                            if (isPhoneValid) {
                                requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone).showCorrect()
                            }

                        } else
                            requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone).clearState()

                    }
    }

    override fun chooseCountryClick(): Observable<Unit>
        = requireView().findViewById<ExtendedTextView>(R.id.signup_phone_fragment_countrycode)
            .clicks()

    override fun chooseLanguageClick(): Observable<Unit>
        = requireView().findViewById<ExtendedTextView>(R.id.signup_fragment_lang_select)
            .clicks()

    /**
     * checkedChanges also emits the checkbox's current state on subscribe, so the button state can
     * be set before the user touches it.
     */
    override fun onPrivacyCheck(): InitialValueObservable<Boolean>
        = requireView().findViewById<AppCompatCheckBox>(R.id.create_profile_fragment_privacy_view_checkbox)
            .checkedChanges()

    override fun enableLoginButton(enable: Boolean)
        = requireView().findViewById<ExtendedButton>(R.id.signup_phone_fragment_next_btn).setEnabled(enable)

    /**
     * Taps with an invalid number are consumed here: the error is shown and the tap is dropped, so
     * subscribers see only taps made with a valid number.
     */
    override fun sendCodeClick(): Observable<Unit>
        = requireView().findViewById<ExtendedButton>(R.id.signup_phone_fragment_next_btn)
        .clicks()
        .filter {
            return@filter if (!mPhoneFragmentPresenter.isPhoneValid(requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone).text.toString(), requireView().findViewById<ExtendedTextView>(R.id.signup_phone_fragment_countrycode).text.toString())) {
                                showPhoneNumberError()
                                false
                            } else true
                        }

    override fun showCountryPickerDialog(onSelected: (Country) -> Unit) {
        // The dialog is built once and reused, so only the onSelected callback passed on the first
        // call is ever invoked.
        if (!::countryCodeDialog.isInitialized)
            countryCodeDialog = CountryCodeDialog(requireContext()) {
                mPhoneFragmentPresenter.logCountryChange()
                // Order on selection: log the change, notify the caller, then update the country
                // labels.
                onSelected(it)
                onCountrySelected(it)
            }
        countryCodeDialog.show()
    }

    override fun onCountrySelected(selectedCountry: Country) {
        // Posted to the UI thread and guarded with view?, so a selection that arrives after the
        // view is destroyed changes nothing.
        runOnUiThread {
            view?.findViewById<Button?>(R.id.signup_phone_fragment_country_btn)?.text = selectedCountry.name
            view?.findViewById<TextView?>(R.id.signup_phone_fragment_countrycode)?.let {
                // For iso "us" and phone code 1 this shows "(US) +1"; the upper-casing follows the
                // device's default locale.
                it.text = "(${selectedCountry.iso.toUpperCase(Locale.getDefault())}) +${selectedCountry.phoneCode}"
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun getPhone(): String
        = requireView().findViewById<ExtendedEditText>(R.id.signup_phone_fragment_phone).text.toString()

    override fun setPrivacyPolicyText(spannable: SpannableStringBuilder) {
        requireView().findViewById<ExtendedTextView>(R.id.create_profile_fragment_privacy_view_text).apply {
            // LinkMovementMethod is needed for clickable spans in the text to react to taps; the
            // transparent highlight hides the tap background.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannable
            highlightColor = Color.TRANSPARENT
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
