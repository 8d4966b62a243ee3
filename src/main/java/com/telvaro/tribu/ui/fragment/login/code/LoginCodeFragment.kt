/*
 * Drives the screen where the user types a login verification code. An injected presenter calls
 * this fragment's display methods and subscribes to its click streams, and the fragment passes
 * each entered code back to it. The router built in createRouter turns presenter outcomes into
 * navigation actions, a bus event or the support messenger. The resend button, resend layout and
 * support area are switched by visibility alone: once the support area is shown, showResendLayout
 * stops acting, and onIdleTimerFinish hides that area again.
 */
package com.telvaro.tribu.ui.fragment.login.code

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.fragment.findNavController
import com.hwangjr.rxbus.RxBus
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.model.event.DeepLinkLoginEvent
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.util.isRTL
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.login.profile.CreateProfileFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.clearTint
import com.telvaro.tribu.ui.view.code.Listeners.PinEnteredListener
import com.telvaro.tribu.ui.view.code.PinCodeView
import com.telvaro.tribu.ui.view.shakeView
import com.telvaro.tribu.ui.view.tintDrawable
import io.intercom.android.sdk.Intercom
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class LoginCodeFragment : BaseFragment(), LoginCodeFragmentView, PinEnteredListener {

    /**
     * Resolved lazily from Koin on first access; the module binds it as a factory, so each
     * fragment instance gets its own presenter.
     */
    val mPhoneFragmentPresenter by inject<ILoginCodeFragmentPresenter>()

    /**
     * The bound presenter must really be a BaseFragmentPresenter or this cast throws at runtime;
     * its type arguments are erased and never checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPhoneFragmentPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    /**
     * Every route goes through findNavController(), so the router may only be called while the
     * fragment is attached to a navigation host.
     */
    override fun createRouter(): Any = object : LoginCodeFragmentRouter {

        override fun showCreateProfileScreen(phoneNumber: String) {
            // The phone number reaches the profile screen only through that screen's own
            // createExtras bundle.
            val screenBundle = CreateProfileFragment.createExtras(phoneNumber)
            findNavController().navigate(R.id.action_loginCodeFragment_to_createProfileFragment, screenBundle)
        }

        override fun showSearchOrganizationScreen() {
            findNavController().navigate(R.id.action_loginCodeFragment_to_searchOrganizationFragment)
        }

        override fun showTermsApproveScreen(profile: Profile, authToken: String) {
            val bundle = Bundle()
            // The terms screen must read the same "profile" and "auth_token" keys used here.
            bundle.putParcelable("profile", profile)
            bundle.putString("auth_token", authToken)
            findNavController().navigate(R.id.action_loginCodeFragment_to_loginTermsApproveFragment, bundle)
        }

        override fun showNewsFeed() {
            // Popping the onboarding graph inclusively removes all login screens from the back
            // stack before the bus event announces the login, so Back cannot return to them.
            findNavController().popBackStack(R.id.onboarding_graph, true)
            RxBus.get().post(DeepLinkLoginEvent())
        }


        override fun showSupportScreen(supportId: String) {
            Intercom.client().displayMessenger() // Open the Messenger
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A programmatic click is sent to the code view as soon as the view exists, before the
        // entered-code listener is registered on it.
        view.findViewById<PinCodeView>(R.id.login_code_fragment_otp).performClick()
        view.findViewById<PinCodeView>(R.id.login_code_fragment_otp).setPinEnteredListener(this)
    }

    /**
     * Each stream looks the view up again and uses view!!, so these may only be requested between
     * view creation and onDestroyView.
     */
    override fun helpClicks(): Observable<Unit> = view!!.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_support).clicks()
    override fun backClick(): Observable<Unit> = view!!.findViewById<AppCompatImageView>(R.id.back_btn).clicks()
    override fun smsClick(): Observable<Unit> = view!!.findViewById<ExtendedButton>(R.id.signup_enter_code_sms).clicks()
    override fun whatsAppClick(): Observable<Unit> = view!!.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_whatsapp).clicks()

    /**
     * Assumes the number starts with "+" when in RTL, e.g. "+123" becomes "123+"; an empty string
     * would make subSequence(1, 0) throw.
     */
    override fun setSubtitle(phone: String) {
        // In right-to-left layouts the leading "+" is moved to the end of the number
        val resendCodeText = resources.getString(R.string.auth_activation_code_subtitle, if (requireContext().isRTL()) phone.subSequence(1, phone.length).toString() + "+" else phone)
        view!!.findViewById<ExtendedTextView>(R.id.login_code_fragment_subtitle).text = resendCodeText
    }

    override fun showCodeError() {
        view!!.findViewById<ExtendedTextView>(R.id.login_code_fragment_code_error).visibility = View.VISIBLE

        // mutate() gives a private copy, so tinting it does not change the shared background that
        // other users of this drawable resource draw.
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.pin_code_view_background, null)?.mutate()
        if (drawable != null) {
            drawable.tintDrawable(requireContext(), R.color.error_text_color)
            view!!.findViewById<PinCodeView>(R.id.login_code_fragment_otp).updateDrawable(drawable)
        }

        view!!.findViewById<PinCodeView>(R.id.login_code_fragment_otp).shakeView()
    }

    override fun clearError() {
        // A fresh untinted copy replaces the error-tinted one, and the entered digits are cleared
        // as well.
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.pin_code_view_background, null)?.mutate()
        if (drawable != null) {
            drawable.clearTint()
            view!!.findViewById<PinCodeView>(R.id.login_code_fragment_otp).updateDrawable(drawable)
        }

        view!!.findViewById<ExtendedTextView>(R.id.login_code_fragment_code_error).visibility = View.GONE
        view!!.findViewById<PinCodeView>(R.id.login_code_fragment_otp).clear()
    }

    /**
     * After this the support area is visible, which makes later showResendLayout calls return
     * early; clearError also wipes any partial code.
     */
    override fun showLimitView() {
        hideResendLayout()
        view?.findViewById<TextView>(R.id.signup_resend_code_btn)?.visibility = View.GONE
        view?.findViewById<PinCodeView>(R.id.login_code_fragment_otp)?.visibility = View.GONE
        view!!.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_support).visibility = View.VISIBLE
        clearError()
        view!!.findViewById<ExtendedTextView>(R.id.login_code_fragment_subtitle).setText(R.string.auth_activation_code_max_tries_message)
    }

    /**
     * The dialog is built anew on each call and not kept by the fragment; only its cancel button
     * is wired, and it simply dismisses it.
     */
    override fun showAccountDeleteDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.delete_account_info_dialog, null)
        val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle)
        dialog.setContentView(dialogView)
        dialog.create()
        dialog.applyCustomParams()

        dialogView.findViewById<View>(R.id.delete_account_info_dialog_cancel_btn).setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    /**
     * The button is revealed on the first tick if it was hidden; the text then shows the remaining
     * seconds.
     */
    override fun updateTimer(secondsUntilFinished: Long) {
        // If the view is gone the safe-call chain yields null, the comparison is false, and the
        // view!! line is skipped.
        if (view?.findViewById<TextView>(R.id.signup_resend_code_btn)?.visibility == View.GONE)
            view!!.findViewById<ExtendedTextView>(R.id.signup_resend_code_btn).visibility = View.VISIBLE

        // The text is rebuilt every tick from the format string, e.g. 30 fills the seconds
        // argument of the resend message.
        view?.findViewById<TextView>(R.id.signup_resend_code_btn)?.text = getString(R.string.auth_resend_code_message, secondsUntilFinished)
    }

    /**
     * The resend button and the resend layout are kept opposite: this shows the button and hides
     * the layout, and showResendLayout does the reverse.
     */
    override fun hideResendLayout() {
        view?.findViewById<TextView>(R.id.signup_resend_code_btn)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_resend_code_layout)?.visibility = View.GONE
    }

    override fun showResendLayout() {
        // Once the attempt limit has shown the support area, the resend layout stays hidden.
        if (view?.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_support)?.visibility == View.VISIBLE) return
        hideKeyboard()
        view?.findViewById<TextView>(R.id.signup_resend_code_btn)?.visibility = View.GONE
        view?.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_resend_code_layout)?.visibility = View.VISIBLE
    }

    /**
     * Hides support, asks the presenter to restore the subtitle, and reopens the resend layout
     * only when the resend button is not showing, so the two stay exclusive.
     */
    override fun onIdleTimerFinish() {
        view?.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_support)?.visibility = View.GONE
        mPhoneFragmentPresenter.setSubtitle()
        if (view!!.findViewById<ExtendedTextView>(R.id.signup_resend_code_btn).visibility != View.VISIBLE)
            view?.findViewById<LinearLayoutCompat>(R.id.signup_enter_code_resend_code_layout)?.visibility = View.VISIBLE
    }

    override fun onCodeEntered(code: String) {
        // The code is forwarded unchanged; this fragment does no length or format check.
        mPhoneFragmentPresenter.confirmSmsCode(code)
    }

    override fun layoutId() = R.layout.login_code_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The keys are plain strings; whatever reads these arguments must spell them the same way.
         */
        fun createExtras(phoneNumber: String, isPhoneUsed: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putString("PHONE_NUMBER", phoneNumber)
            bundle.putBoolean("IS_PHONE_USED", isPhoneUsed)
            return bundle
        }
    }
}
