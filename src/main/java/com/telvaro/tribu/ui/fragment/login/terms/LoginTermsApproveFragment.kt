/*
 * Shows the terms-approval screen and hands its checkbox and next-button events to the injected
 * presenter as Rx streams. The presenter answers through enableNextButton and
 * setPrivacyPolicyText, and navigates through the router object built here. Each router method
 * turns a presenter decision into an action on this fragment's NavController.
 */
package com.telvaro.tribu.ui.fragment.login.terms

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.InitialValueObservable
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.telvaro.general.R
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.settings.about.SettingsAboutFragmentPresenter
import io.reactivex.Observable
import kotlin.Unit
import kotlinx.android.synthetic.main.login_terms_approve_fragment_layout.*
import org.koin.android.ext.android.inject

class LoginTermsApproveFragment: BaseFragment(), LoginTermsApproveView {

    companion object

    /**
     * Resolved lazily by Koin on first access, and getPresenter returns this same instance.
     */
    val mPresenter: ILoginTermsApprovePresenter by inject()

    /**
     * Returns the injected presenter under the base-class signature. The generic cast is
     * unchecked, so at runtime it depends on type erasure.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun createRouter(): Any {
        return object: LoginTermsApproveRouter {
            override fun showSearchOrganizationScreen() {
                findNavController().navigate(R.id.action_loginTermsApproveFragment_to_searchOrganizationFragment)
            }

            override fun showNewsFeed() {
                // Because inclusive is true, this pops onboarding_graph itself as well as
                // everything above it, which removes the whole onboarding flow from the back
                // stack.
                findNavController().popBackStack(R.id.onboarding_graph, true)
            }

            override fun showPrivacyPolicy() {
                val bundle = Bundle()
                // Privacy and Terms use the same navigation action and differ only in the
                // ABOUT_TYPE value passed in the bundle.
                bundle.putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Privacy)
                findNavController().navigate(R.id.action_loginTermsApproveFragment_to_settingsAboutFragment, bundle)
            }

            override fun showTerms() {
                val bundle = Bundle()
                bundle.putSerializable("ABOUT_TYPE", SettingsAboutFragmentPresenter.Type.Terms)
                findNavController().navigate(R.id.action_loginTermsApproveFragment_to_settingsAboutFragment, bundle)
            }
        }
    }

    override fun onCheckedChange(): InitialValueObservable<Boolean> {
        // InitialValueObservable emits the checkbox's current state as soon as it is subscribed
        // to. This lets the presenter set the next button's enabled state right away, not only
        // after the first toggle.
        return login_terms_approve_checkbox.checkedChanges()
    }

    override fun onNextClick(): Observable<Unit> {
        return login_terms_approve_next.clicks()
    }

    override fun enableNextButton(isEnabled: Boolean) {
        login_terms_approve_next.isEnabled = isEnabled
    }

    override fun setPrivacyPolicyText(spannable: SpannableStringBuilder) {
        login_terms_approve_checkbox_text.apply {
            // LinkMovementMethod must be set for taps on ClickableSpan ranges to reach them. The
            // transparent highlight colour hides the selection tint on press.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannable
            highlightColor = Color.TRANSPARENT

        }
    }

    override fun layoutId() = R.layout.login_terms_approve_fragment_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
