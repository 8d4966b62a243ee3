/*
 * Presenter for a profile-creation screen: it turns an HTML terms-and-policy string into tappable
 * text, connects the view's event streams to analytics events and navigation, and checks the first
 * name and surname. On submit it creates an account and then loads the user's own organizations in
 * one Rx chain, running the work on the io scheduler and delivering results on the main thread.
 * The picked photo is held in profilePhoto, filled by onPhotoPicked and read when the view is
 * built and when the account is created. The view and router are nullable, so most calls become
 * no-ops while no view is attached.
 */
package com.telvaro.tribu.ui.fragment.login.profile

import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.processing.text.Validator
import com.telvaro.tribu.core.processing.text.Validators
import com.telvaro.tribu.core.util.FileUtils
import com.telvaro.tribu.core.util.fromHtml
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class CreateProfileFragmentPresenter(
    disposable: CompositeDisposable,
    private val authInteractor: IAuthInteractor,
    private val iOrganizationInteractor: IOrganizationInteractor,
    private val iAnalyticsInteractor: IAnalyticsInteractor
) :
    BaseFragmentPresenter<CreateProfileFragmentView, CreateProfileFragmentRouter>(disposable),
    ICreateProfileFragmentPresenter {

    /**
     * Null until onPhotoPicked runs; onViewCreated pushes it back to the view, so a view created
     * again after a pick still shows the chosen photo.
     */
    private var profilePhoto: Uri? = null

    /**
     * One validator shared by isInputValid for both the first name and the surname.
     */
    private val nameValidator =
        Validator<CharSequence, String>(
            Validators.firstOrLastNameChecker(
                2,
                30,
                ""
            )
        )

    /**
     * Requires the HTML copy to contain at least two underlined ranges. The first span returned is
     * treated as the terms and the second as the policy; with fewer than two, the array indexing
     * throws.
     */
    private fun createPrivacyPolicy() {
        val acceptTermsAndPrivacyPolicy = context.getString(R.string.create_profile_terms_and_policy_copy_android)
        val builder = SpannableStringBuilder(fromHtml(acceptTermsAndPrivacyPolicy))
        val terms = builder.getSpans(0, builder.length, UnderlineSpan::class.java)[0]//Terminos
        val policy = builder.getSpans(0, builder.length, UnderlineSpan::class.java)[1]//politicas
        val termsStart = builder.getSpanStart(terms)
        val termsEnd = builder.getSpanEnd(terms)
        val policyStart = builder.getSpanStart(policy)
        val policyEnd = builder.getSpanEnd(policy)
        // Only linkColor is set here, and super is not called.
        val clickableTerms = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.linkColor = ContextCompat.getColor(context, R.color.dark_grey)
            }

            override fun onClick(v: View) {
                // Requests a redraw of the tapped text before the router is asked to navigate.
                v.postInvalidate()
                router?.showTerms()
            }
        }
        val clickablePolicy = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.linkColor = ContextCompat.getColor(context, R.color.dark_grey)
            }

            override fun onClick(v: View) {
                v.postInvalidate()
                router?.showPrivacyPolicy()
            }
        }

        builder.setSpan(clickableTerms, termsStart, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(clickablePolicy, policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view?.setPrivacyPolicyText(builder)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        createPrivacyPolicy()
        // Reapplies any photo that was picked earlier.
        view?.setProfilePhoto(profilePhoto)
        view?.let { view ->
            addSubscriptions(
                view.onNameTextChange(),
                view.onSurnameTextChange()
            )

            addSubscription(
                view.onAddPhotoClick().subscribe {
                    iAnalyticsInteractor.sendEvent("image_from_create_profile")
                    view.showPhotoPicker()
                }
            )

            addSubscription(
                view.onBackClicks().subscribe {
                iAnalyticsInteractor.sendEvent("back_from_create_profile")
                    doBackPress()
                }
            )

            addSubscription(
                view.onCreateProfileClick().subscribe {
                    iAnalyticsInteractor.sendEvent("next_from_create_profile")
                    createProfile()
                }
        )
        }
    }

    /**
     * Emptiness is checked separately from validity because isInputValid accepts empty text. Each
     * stage flags both fields before returning, so the user sees every error at once.
     */
    private fun createProfile() {
        view?.let {
            it.hideKeyboard()
            if (it.name.isEmpty() || it.surname.isEmpty()) {
                if (it.name.isEmpty()) {
                    it.showNameError()
                }
                if (it.surname.isEmpty()) {
                    it.showSurnameError()
                }
                return
            }

            if (!isInputValid(it.name) || !isInputValid(it.surname)) {
                if (!isInputValid(it.name)) {
                    it.showNameError()
                }

                if (!isInputValid(it.surname)) {
                    it.showSurnameError()
                }
                return
            }
            it.showLoading()

            // The phone number comes from the fragment arguments and falls back to "" if missing.
            // getUserImage runs here while the chain is built, on the calling thread rather than
            // on io.
            this.authInteractor.createAccount(
                arguments.getString("PHONE_NUMBER", ""),
                it.name,
                it.surname,
                getUserImage()
            ).flatMap {
                // The account-creation result is discarded. Success is reported only after the
                // organizations load too, and an error from either step reaches the same error
                // handler.
                iOrganizationInteractor.getOwnOrganizations()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.hideLoading()
                    router?.showLocationEnableScreen()
                }, { error ->
                    view?.hideLoading()
                    view?.showError(error.toString())
                })
        }
    }

    /**
     * Copies the picked Uri into a temporary File. With no photo it yields null, and createAccount
     * receives null.
     */
    private fun getUserImage(): File? = profilePhoto?.let { FileUtils.createTempFileFromUri(context, it) }

    override fun onPhotoPicked(photoUri: Uri) {
        profilePhoto = photoUri
    }

    /**
     * Passes true only when both fields pass. For example, name "" with surname "" gives true,
     * because empty text counts as valid.
     */
    override fun checkErrorHint(name: String, surname: String) {
        val errorHintVisibility = isInputValid(name) && isInputValid(surname)
        view?.showErrorHint(errorHintVisibility)
    }

    override fun isInputValid(charSequence: CharSequence): Boolean {
        // Empty input skips the validator and counts as valid. Non-empty input uses the
        // validator's result, which is asserted non-null.
        return if (charSequence.isNotEmpty()) nameValidator.validate(charSequence)!!.isValid else true
    }

    override fun checkCreateProfileButton() {
        // Requires an attached view. The button is enabled only when both fields are non-empty and
        // valid and the privacy box is checked.
        view!!.let { view ->
            if (view.name.isNotEmpty() && view.surname.isNotEmpty() && isInputValid(view.name) && isInputValid(view.surname) && view.privacyChecked) {
                view.showCreateProfile(true)
            } else {
                view.showCreateProfile(false)
            }
        }
    }
}
