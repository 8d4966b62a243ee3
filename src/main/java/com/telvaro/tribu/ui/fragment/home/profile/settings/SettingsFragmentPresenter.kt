/*
 * Connects the settings screen's view events to navigation, logout and stored preferences once the
 * view exists. In onViewCreated each click stream from SettingsFragmentView is subscribed, and
 * most of them forward straight to a SettingsFragmentRouter method. Every subscription goes to
 * addSubscription, so it is disposed through the CompositeDisposable given to the base presenter.
 * Logout chains the auth and profile interactors and then restarts MainActivity whichever way it
 * ends. The push and translation switches are read from and written to the shared
 * ApplicationPreferences object.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings

import android.content.Intent
import androidx.fragment.app.Fragment
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.activity.main.MainActivity
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class SettingsFragmentPresenter(
    disposable: CompositeDisposable,
    private val iProfileInteractor: IProfileInteractor,
    private val iAuthInteractor: IAuthInteractor,
    private val profileDisk: ProfileDisk
) :
    NestedFragmentPresenter<SettingsFragmentView, SettingsFragmentRouter>(disposable),
    ISettingsFragmentPresenter {
    override fun onViewCreated() {
        super.onViewCreated()

        // With no attached view nothing is subscribed; inside the block, calls such as showLoading
        // and setPushSwitch go to the view.
        view?.apply {

            // The router is nullable, so a click that arrives while no router is attached does
            // nothing.
            this.onAboutClick().subscribe { router?.showAbout() }.apply { addSubscription(this) }
            this.onQrScanClick().subscribe { router?.scanQr() }.apply { addSubscription(this) }
            this.onBackClick().subscribe { doBackPress() }.apply { addSubscription(this) }
            this.onTermsClick().subscribe { router?.showTerms() }.apply { addSubscription(this) }
            this.onEditProfileClick().subscribe { router?.showEditProfile() }
                .apply { addSubscription(this) }
            this.onPrivacyClick().subscribe { router?.showPrivacy() }.apply { addSubscription(this) }
            this.onLanguageClick().subscribe { router?.showLanguageSelection() }
                .apply { addSubscription(this) }
            this.onAddressClick().subscribe { router?.showAddressesListing() }
                .apply { addSubscription(this) }
            this.onBlockedClick().subscribe { router?.showBlockedUsers() }.apply { addSubscription(this) }
            this.onLogOutClick().subscribe {
                showLoading()
                // The profile logout starts only after the auth logout emits, through flatMap; an
                // error from either one goes straight to the error handler.
                iAuthInteractor
                    .logOut()
                    .flatMap {
                        iProfileInteractor.logOut()
                    }
                    .subscribe({
                        hideLoading()
                        // Assumes the view is a Fragment. The activity is finished and relaunched
                        // with no transition animation, so the app restarts from MainActivity.
                        val activity = (this@SettingsFragmentPresenter.view as Fragment).requireActivity()
                        val intent = Intent(activity, MainActivity::class.java)
                        activity.finish()
                        activity.startActivity(intent)
                        activity.overridePendingTransition(0, 0)
                    }, {
                        hideLoading()
                        // On failure the stored preferences are wiped before the same restart, so
                        // no stored settings carry over past a failed logout.
                        ApplicationPreferences.clear()
                        val activity = (this@SettingsFragmentPresenter.view as Fragment).requireActivity()
                        val intent = Intent(activity, MainActivity::class.java)
                        activity.finish()
                        activity.startActivity(intent)
                        activity.overridePendingTransition(0, 0)
                    })
                    .apply { addSubscription(this) }

            }.apply { addSubscription(this) }
            this.onPushClick().subscribe {
                // A row tap only flips the displayed switch; the stored flag changes in the
                // onPushSwitchClick subscription below.
                setPushSwitch(!ApplicationPreferences.notificationEnabled)
            }.apply { addSubscription(this) }

            this.setVersionName("3.9", 3438)

            // The switches are set from the stored flags before the switch-change subscriptions
            // below are attached.
            ApplicationPreferences.apply {
                setPushSwitch(notificationEnabled)
                setTranslationSwitch(voTranslationEnabled)
            }

            this.onPushSwitchClick().subscribe {
                ApplicationPreferences.notificationEnabled = it
            }.apply { addSubscription(this) }
            this.onTranslationSwitchClick().subscribe {
                ApplicationPreferences.voTranslationEnabled = it
            }.apply { addSubscription(this) }
            this.onTranslationClick().subscribe {
                // Works like the push row: the tap flips the switch, and onTranslationSwitchClick
                // saves the new value.
                setTranslationSwitch(!ApplicationPreferences.voTranslationEnabled)
            }.apply { addSubscription(this) }
        }

    }


}
