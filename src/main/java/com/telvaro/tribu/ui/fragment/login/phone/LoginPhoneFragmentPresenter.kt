/*
 * Runs the phone-number login screen. When the view is created it builds the phone parser, picks
 * the stored or default country and subscribes to the view's click and toggle streams. It also
 * follows the saved country ISO preference and turns two underlined phrases of the terms text into
 * links. Sending posts the dial code plus the typed number through the auth interactor, then opens
 * the code screen or shows the API's error. The selected country is shared by sending, validation
 * and the view, and these use it with `!!`, so it must be set by onViewCreated first.
 */
package com.telvaro.tribu.ui.fragment.login.phone

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.asLiveData
import com.telvaro.tribu.core.util.fromHtml
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.Country
import com.telvaro.tribu.ui.fragment.login.phone.countrypicker.getAllCountries
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import io.reactivex.disposables.CompositeDisposable

class LoginPhoneFragmentPresenter(
    disposable: CompositeDisposable,
    private val authInteractor: IAuthInteractor,
    private val iAnalyticsInteractor: IAnalyticsInteractor,
) : BaseFragmentPresenter<LoginPhoneFragmentView, LoginPhoneFragmentRouter>(disposable),
    ILoginPhoneFragmentPresenter {

    /**
     * Assigned only in onViewCreated, so calling isPhoneValid before that throws an
     * uninitialized-property error.
     */
    lateinit var phoneUtil: PhoneNumberUtil

    /**
     * onViewCreated replaces this only when it is null, so a country already set is kept on a
     * later call instead of reverting to the default.
     */
    var selectedCountry: Country? = null

    override fun onViewCreated() {
        super.onViewCreated()

        phoneUtil = PhoneNumberUtil.createInstance(context)
        getAllCountries(context)
        (if (selectedCountry == null) {
            Country(
                context.getString(R.string.country_israel_code),
                context.getString(R.string.country_israel_number),
                context.getString(R.string.country_israel_name)
            )
        } else {
            selectedCountry!!
        }).let {
            selectedCountry = it
        }
        view?.also { view ->
            view.sendCodeClick()
                .doOnError { view.showPhoneNumberError() }
                .subscribe { sendRequestCode() }
                .let { addSubscription(it) }

            view.chooseCountryClick()
                .subscribe {
                    // The picker callback only stores the country; analytics for the change go
                    // through logCountryChange.
                    view.showCountryPickerDialog {
                        selectedCountry = it
                    }
                }
                .let { addSubscription(it) }
            // phoneChanged already returns a subscription, so it is only registered here for
            // disposal.
            view.phoneChanged()
                .let { addSubscription(it) }
            view.chooseLanguageClick()
                .subscribe { router?.openLanguageSelectScreen() }
                .let { addSubscription(it) }

            // Non-null here because the block above always assigns selectedCountry.
            view.onCountrySelected(selectedCountry!!)
            // The privacy checkbox state directly enables or disables the login button.
            view.onPrivacyCheck().subscribe { view.enableLoginButton(it) }.also {
                addSubscription(
                    it
                )
            }
        }
        checkUserLocale()
        createPrivacyPolicy()
    }

    private fun checkUserLocale() {
        // Observed with the fragment's view lifecycle, so the cast requires the view to be a
        // Fragment. The ISO match ignores case, so a stored "il" selects a country whose iso is
        // "IL". If nothing matches, the observer returns and the selection is left as is.
        ApplicationPreferences.asLiveData(ApplicationPreferences::userCountryIso2)
            .observe(
                (view as Fragment).viewLifecycleOwner,
                Observer { countryCode ->
                    selectedCountry = getAllCountries(context).firstOrNull {
                        it.iso.equals(countryCode, true)
                    } ?: return@Observer
                    view?.onCountrySelected(selectedCountry!!)
                }
            )
    }

    private fun sendRequestCode() {
        iAnalyticsInteractor.sendEvent("next_after_add_number")
        view?.also { view ->
            view.hideKeyboard()
            view.showLoading()
            authInteractor.load(
                authInteractor.getLoginCode(
                    selectedCountry!!.phoneCode + view.getPhone(),
                    false, true,
                    context
                ),
                success = { response ->
                    view.hideLoading()
                    response?.also { response ->
                        router?.openLoginCodeScreen(response.phoneNumber, response.isUsed)
                    }
                },
                error = { throwable ->
                    view.hideLoading()
                    val errorBody = throwable?.apiErrorBody
                    if (errorBody != null &&
                        errorBody.isJsonObject &&
                        errorBody.asJsonObject.has("phone_number")
                    ) {
                        val messageString =
                            errorBody.asJsonObject.get("phone_number").asString
                        view.showError(messageString)
                    } else {
                        view.showError(throwable.toString())
                    }
                }
            )
        }
    }

    private fun createPrivacyPolicy() {
        val rules: String = context.getString(R.string.create_profile_terms_and_policy_copy_android)
        val policy = rules.fromHtml()
        val ssb = SpannableStringBuilder(policy)
        // The HTML string must yield at least two UnderlineSpans, or this indexing throws. Span 0
        // becomes the terms link and span 1 the privacy link.
        val startTermsAndSign = ssb.getSpans(0, ssb.length, UnderlineSpan::class.java)[0]
        val endTermsAndSign = ssb.getSpans(0, ssb.length, UnderlineSpan::class.java)[1]
        val spansStartTermsAndSign = ssb.getSpanStart(startTermsAndSign) to
            ssb.getSpanEnd(startTermsAndSign)
        val spansEndTermsAndSign = ssb.getSpanStart(endTermsAndSign) to
            ssb.getSpanEnd(endTermsAndSign)

        fun myClickableSpan(router: () -> Unit) = object : ClickableSpan() {
            override fun onClick(txtview: View) {
                txtview.postInvalidate()
                router.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Only the colour changes and the underline is not switched on. Any underline
                // comes from the UnderlineSpans already in the text.
                ds.linkColor = ContextCompat.getColor(context, R.color.dark_grey)
                ds.color = ds.linkColor
            }
        }

        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range is not added to the
        // link.
        ssb.setSpan(
            myClickableSpan { router?.showTerms() },
            spansStartTermsAndSign.first, spansStartTermsAndSign.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            myClickableSpan { router?.showPrivacyPolicy() },
            spansEndTermsAndSign.first, spansEndTermsAndSign.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view?.setPrivacyPolicyText(ssb)
    }

    override fun isPhoneValid(phone: String, code: String): Boolean {
        if (phone.isEmpty()) return false
        // Only the typed part is measured, without the code. "123" is rejected, while a ten-digit
        // input goes on to full parsing.
        if (phone.length > 12 || phone.length < 4) return false

        return try {
            val isoCode: String? = selectedCountry!!.iso
            // The selected country's ISO is the region hint. A parse failure counts as invalid
            // rather than throwing.
            val phoneNumber: Phonenumber.PhoneNumber = phoneUtil.parse(code + phone, isoCode)
            phoneUtil.isValidNumber(phoneNumber)
        } catch (e: NumberParseException) {
            false
        }.apply {
            // Side effect: a valid number hides the keyboard.
            if (this) view?.hideKeyboard()
        }
    }

    override fun logCountryChange() {
        iAnalyticsInteractor.sendEvent("country_change")
    }
}
