/*
 * Drives the terms-approval step. It mirrors the checkbox state onto the next button. On each next
 * click it stores the auth token, accepts the terms, saves the user, loads the user's own
 * organizations and routes based on the result. It also builds the consent text, turning its
 * underlined parts into clickable links that open the terms and privacy screens. Every
 * subscription goes through addSubscription, so the shared CompositeDisposable owns it.
 */
package com.telvaro.tribu.ui.fragment.login.terms

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.fromHtml
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class LoginTermsApprovePresenter(disposable: CompositeDisposable,
                                 private val iProfileInteractor: IProfileInteractor,
                                 private val iAuthInteractor: IAuthInteractor,
                                 private val iOrganizationInteractor: IOrganizationInteractor
) : BaseFragmentPresenter<LoginTermsApproveView, LoginTermsApproveRouter>(disposable), ILoginTermsApprovePresenter {

    override fun onViewCreated() {
        super.onViewCreated()
        val profile = arguments.getParcelable<Profile>("profile")
        // If the argument is missing, the token falls back to an empty string instead of null.
        val authToken = arguments.getString("auth_token") ?: ""
        view?.let { v ->
            addSubscription(v.onCheckedChange().subscribe { v.enableNextButton(it) })
            addSubscription(v.onNextClick().subscribe {
                view?.apply {
                    showLoading()
                }
                // The token is written before the acceptTerms chain is subscribed, so anything
                // reading ApplicationPreferences during the chain sees this token.
                ApplicationPreferences.authToken = authToken
                // saveUser runs as a side effect of each acceptTerms emission, and flatMap then
                // switches to getOwnOrganizations. An error at any step skips the remaining steps
                // and goes to the error handler.
                addSubscription(iProfileInteractor.acceptTerms().doOnNext {
                    iAuthInteractor.saveUser(profile, authToken)
                }.flatMap {
                    iOrganizationInteractor.getOwnOrganizations()
                }.subscribe({ response ->
                    view?.apply {
                        hideLoading()
                    }
                    if (response != null) {
                        router?.showNewsFeed()
                    } else {
                        router?.showSearchOrganizationScreen()
                    }
                }, { error ->
                    view?.apply {
                        hideLoading()
                    }
                    // Uses the captured v, not view, so the error appears on the view that was
                    // present when onViewCreated ran.
                    v.showError(error.toString())

                }))

            })
        }


        createPrivacyPolicy()
    }

    private fun createPrivacyPolicy(): Unit = with(context) {
        val formattedString = getString(R.string.create_profile_terms_and_policy_copy_android).fromHtml()

        val ssb = SpannableStringBuilder(formattedString)
        // Expects the formatted string to contain at least two UnderlineSpans. Indexing [0] or [1]
        // on the returned array throws if fewer exist.
        val privacyPolicy = ssb.getSpans(0, ssb.length, UnderlineSpan::class.java)[0]
        val termsAndConditions = ssb.getSpans(0, ssb.length, UnderlineSpan::class.java)[1]
        // Offsets are read from the underline spans so the clickable spans cover exactly the same
        // ranges. For example, a pair (12, 26) covers characters 12 through 25.
        val p1 = ssb.getSpanStart(privacyPolicy) to ssb.getSpanEnd(privacyPolicy)
        val p2 = ssb.getSpanStart(termsAndConditions) to ssb.getSpanEnd(termsAndConditions)

        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.postInvalidate()
                router?.showTerms()
            }

            override fun updateDrawState(ds: TextPaint) {
                // This override does not call super, so ClickableSpan's default styling is skipped
                // and the visible underline comes from the existing UnderlineSpan.
                ds.linkColor = ContextCompat.getColor(context, R.color.dark_grey)
            }
        }, p1.first, p1.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.postInvalidate()
                router?.showPrivacyPolicy()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.linkColor = ContextCompat.getColor(context, R.color.dark_grey)
            }
        }, p2.first, p2.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Nothing is shown if no view is attached at this point.
        view?.setPrivacyPolicyText(ssb)
    }


}
