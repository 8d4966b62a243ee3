/*
 * Drives the language screen. When the view is created, it marks the current language and wires up
 * back clicks. A selected code then goes through updateAppLanguage. Picking the current language
 * just goes back. With no profile (id -1), the change stays local. Otherwise the device record is
 * updated with the FCM token and the language's apiValue, and the token is fetched first if none
 * is stored. Each successful path ends in onLanguageChanged, which saves the code, updates the
 * locale and restarts MainActivity.
 */
package com.telvaro.tribu.ui.fragment.language

import android.content.Intent
import androidx.fragment.app.Fragment
import com.chibatching.kotpref.blockingBulk
import com.google.firebase.messaging.FirebaseMessaging
import com.telvaro.tribu.core.api.device.IDeviceInteractor
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.util.LocaleUtils
import com.telvaro.tribu.core.util.SupportedLanguage
import com.telvaro.tribu.core.util.updateLocale
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LanguageFragmentPresenter(disposable: CompositeDisposable, private val iDeviceInteractor: IDeviceInteractor) :
    BaseFragmentPresenter<LanguageFragmentView, Any>(disposable), ILanguageFragmentPresenter {

    override fun onViewCreated() {
        super.onViewCreated()
        // Runs after the base setup, so the view can mark the current language before it starts
        // listening for changes.
        getCurrentLanguage()
        view?.let {
            val onBackBtnClickSubscription =
                it.onBackClick().subscribe { doBackPress() }
            addSubscription(onBackBtnClickSubscription)
        }
    }

    private fun updateAppLanguage(languageCode: CharSequence) {
        // An empty tag such as "" is ignored and nothing changes.
        if (languageCode.isEmpty()) return
        val selectedLanguage = SupportedLanguage.fromStringCode(languageCode)
        val currentLanguage = LocaleUtils.getCurrentLanguage()

        // Choosing the already active language skips the network call and only goes back.
        if (currentLanguage == selectedLanguage) {
            // No need to update language if it's same
            doBackPress()
        } else {

            // No profile selected: change the language locally only
            if (ApplicationPreferences.currentProfileId == -1) {
                onLanguageChanged(selectedLanguage)
                return
            }
            // Loading is shown only on the server path; the token failure, update success and
            // update error branches each hide it.
            view?.showLoading()

            //FCM check
            val fcmToken = ApplicationPreferences.fcmToken
            if (fcmToken.isEmpty()) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Timber.tag("FirebaseMessaging").w(task.exception, "Fetching FCM registration token failed")
                        view?.hideLoading()
                        return@addOnCompleteListener
                    }

                    // Get FCM token
                    val token = task.result

                    // Both fields are written in one blocking commit, so updateDevice can read the
                    // token from preferences.
                    ApplicationPreferences.blockingBulk {
                        hasFcmToken = true
                        this.fcmToken = token
                    }
                    ApplicationPreferences.fcmToken = token

                    // updateDevice reads the token from ApplicationPreferences, so it must be
                    // stored before this call.
                    updateDevice(selectedLanguage)
                }
            } else {
                updateDevice(selectedLanguage)
            }
        }
    }

    private fun updateDevice(selectedLanguage: SupportedLanguage) {
        // The request runs on the io scheduler and its result arrives on the main thread, because
        // the callbacks touch the view and the activity.
        val updateDeviceDisposable = iDeviceInteractor.updateDevice(
            ApplicationPreferences.fcmToken,
            selectedLanguage.apiValue
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.hideLoading()
                onLanguageChanged(selectedLanguage)
            }, {
                // On error, loading is hidden and the language stays unchanged.
                view?.hideLoading()
            })

        // Tracked in the shared CompositeDisposable together with the back-click subscription.
        addSubscription(updateDeviceDisposable)
    }

    private fun onLanguageChanged(selectedLanguage: SupportedLanguage) {
        PersistencePreference.selectedLanguageCode = selectedLanguage.code
        updateLocale(context)

        // Assumes the view is a Fragment, as LanguageFragment is.
        val activity = (view as Fragment).requireActivity()
        val intent = Intent(activity, MainActivity::class.java)
        // The activity is finished and a fresh MainActivity is started so the screens are rebuilt
        // under the new locale; the zero transitions remove the animation.
        activity.finish()
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }

    private fun getCurrentLanguage() {
        view?.let {
            // The code is what the radio buttons carry as tags.
            it.checkCurrentLanguage(LocaleUtils.getCurrentLanguage().code)
        }
    }

    /**
     * Called from the fragment's checked-change listener with the selected button's tag.
     */
    override fun onLanguageSelected(tag: String) {
        updateAppLanguage(tag)
    }
}
