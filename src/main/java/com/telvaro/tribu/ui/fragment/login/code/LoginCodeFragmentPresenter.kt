/*
 * Drives the SMS-code step of login. It reads the phone number and whether that number is already
 * registered from the fragment arguments. It wires view clicks to analytics, back navigation, code
 * resends and the support screen, and sends a confirmed code either to login or to account
 * creation. A 60-second CountDownTimer holds back the resend options; it is started when the view
 * is created and restarted after each successful resend. onDestroy cancels that timer and the
 * delayed idle callback, so neither reaches the view afterwards.
 */
package com.telvaro.tribu.ui.fragment.login.code

import android.os.CountDownTimer
import android.os.Handler
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class LoginCodeFragmentPresenter(disposable: CompositeDisposable,
                                 private val authInteractor: IAuthInteractor,
                                 private val iOrganizationInteractor: IOrganizationInteractor,
                                 private val iAnalyticsInteractor: IAnalyticsInteractor)
    : BaseFragmentPresenter<LoginCodeFragmentView, LoginCodeFragmentRouter>(disposable), ILoginCodeFragmentPresenter {

    private var userPhone: String = ""
    /**
     * Chooses the branch in confirmSmsCode: true calls login, false calls createAccount; it stays
     * false when the argument is absent.
     */
    private var isPhoneUsed: Boolean = false

    private var resendTimer: CountDownTimer? = null
    private val idleHandler = Handler()
    /**
     * Turns false the first time the idle callback runs, so later resends no longer schedule it;
     * before that, each successful resend posts another delayed callback.
     */
    internal var startIdle = true

    override fun onViewCreated() {
        super.onViewCreated()
        arguments?.let {
            // When the key is missing the default "" is kept, so the subtitle and the auth calls
            // then work with an empty phone.
            userPhone = it.getString("PHONE_NUMBER", "")
            isPhoneUsed = it.getBoolean("IS_PHONE_USED", false)
        }

        view?.let {
            setSubtitle()
            // Starting the countdown here means the resend layout only appears once onFinish runs,
            // 60 seconds after the screen opens.
            temporaryDisableResendButton()

            addSubscription(it.backClick().subscribe { iAnalyticsInteractor.sendEvent("back_from_add_code"); doBackPress() })

            addSubscription(it.smsClick().subscribe { resendSmsCode(false) })
            addSubscription(it.whatsAppClick().subscribe { resendSmsCode(true) })

            addSubscription(it.helpClicks().subscribe {
                router?.showSupportScreen(arguments.getString("PHONE_NUMBER", ""))
            })
        }
    }

    override fun onDestroy() {
        // Passing null to removeCallbacksAndMessages drops every pending idle callback on this
        // handler, not only the latest one.
        resendTimer?.cancel()
        idleHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun resendSmsCode(useWhatsApp: Boolean) {
        val view = view ?: return

        view.hideKeyboard()
        view.showLoading()
        view.clearError()

        // On success the resend layout is hidden and the countdown restarts, so the user waits
        // another 60 seconds. A 429 status shows the limit view instead of the generic error text.
        authInteractor.load(
                authInteractor.getLoginCode(userPhone, useWhatsApp, false, context),
                success = {
                    view.hideLoading()
                    view.hideResendLayout()
                    temporaryDisableResendButton()
                    if (startIdle)
                        startIdleTimer()
                },
                error = {
                    view.hideLoading()
                    if (it?.statusCode == 429) this@LoginCodeFragmentPresenter.view?.showLimitView()
                    else this@LoginCodeFragmentPresenter.view?.showError(it.toString())
                }
        )
    }

    internal fun temporaryDisableResendButton() {
        resendTimer?.cancel()
        // Any previous timer is cancelled first, so only one countdown drives updateTimer. With a
        // 60 000 ms total and 1 000 ms steps, a tick at 59 400 ms left is shown as 59, because
        // toSeconds truncates.
        resendTimer = object : CountDownTimer(TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(1)) {
            override fun onFinish() {
                view?.showResendLayout()
            }

            override fun onTick(millisUntilFinished: Long) {
                view?.updateTimer(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
            }
        }.also { it.start() }
    }

    override fun confirmSmsCode(code: String) {
        val view = view ?: return
        view.hideKeyboard()
        view.showLoading()

        if (isPhoneUsed) {
            login(code)
        } else {
            createAccount(code)
        }
    }

    private fun createAccount(smsCode: String) {
        authInteractor.load(
                authInteractor.confirmLoginCode(userPhone, smsCode),
                success = {
                    view?.hideLoading()
                    router?.showCreateProfileScreen(userPhone)
                },
                error = {
                    view?.hideLoading()
                    when {
                        // Only status 400 counts as a wrong code here; any other failure,
                        // including a null error, shows its text through showError.
                        it?.statusCode == 400 -> view?.showCodeError()
                        else                  -> view?.showError(it.toString())
                    }
                }
        )
    }

    private fun login(smsCode: String) {
        addSubscription(
                authInteractor.login(userPhone, smsCode)
                        .subscribe(
                                {
                                    view?.hideLoading()
                                    when {
                                        // The response code is checked here because the success
                                        // callback receives it. 401 means a wrong code, 403 a
                                        // deleted account, terms not accepted open the terms
                                        // screen, and any other code continues to the
                                        // organization lookup.
                                        it.code() == 401 -> view?.showCodeError()
                                        it.code() == 403 -> view?.showAccountDeleteDialog()
                                        // This branch is only reached when body() was non-null,
                                        // because a null body makes the comparison false; the !!
                                        // calls rely on that.
                                        it.body()?.termsOfUseAccepted == false ->
                                            router?.showTermsApproveScreen(it.body()!!.profile, it.body()!!.authToken)

                                        else             -> {
                                            addSubscription(
                                                    iOrganizationInteractor.getOwnOrganizations().subscribe(
                                                            { it ->
                                                                if (it != null)
                                                                    // A non-null result from getOwnOrganizations opens
                                                                    // the news feed, and null opens the organization
                                                                    // search. Loading was already hidden above, so only
                                                                    // the error path hides it again.
                                                                    router?.showNewsFeed()
                                                                else
                                                                    router?.showSearchOrganizationScreen()
                                                            },
                                                            { view?.hideLoading(); view?.showError(it.toString()) }
                                                    )
                                            )
                                        }
                                    }
                                },
                                { view?.hideLoading(); view?.showError(it.toString()) }
                        )
        )
    }

    override fun setSubtitle() {
        view?.setSubtitle(userPhone)
    }

    internal fun startIdleTimer() {
        // Runs once, five minutes after posting. If activity is null by then, the view is not
        // notified, but startIdle still becomes false.
        idleHandler.postDelayed({
            startIdle = false
            activity?.runOnUiThread {
                view?.onIdleTimerFinish()
            }
        }, TimeUnit.MINUTES.toMillis(5))
    }
}
