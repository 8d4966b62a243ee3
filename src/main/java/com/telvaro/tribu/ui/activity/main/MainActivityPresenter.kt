/*
 * Presenter for the main activity. On create it clears the temporary auth token and starts a
 * location lookup. For a signed-in profile it also updates the profile time zone and caches
 * blocked user ids. It then watches the app-update preference to show an update dialog. Between
 * onStart and onStop it is registered on RxBus, so analytics events are forwarded and deep-link
 * login events replay a link that parseInAppAction stored while no profile was set. Opening an
 * opportunity or a chat room shows loading, fetches the item, and hides loading whether the fetch
 * succeeds or fails.
 */
package com.telvaro.tribu.ui.activity.main

import android.content.Context
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.geolocation.GeoApiService
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.api.updater.AppUpdateService
import com.telvaro.tribu.core.model.event.DeepLinkLoginEvent
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.util.asLiveData
import com.telvaro.tribu.ui.base.presenter.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MainActivityPresenter(disposable: CompositeDisposable,
                            private val iChatInteractor: IChatInteractor,
                            val context: Context,
                            private val iAnalyticsInteractor: IAnalyticsInteractor,
                            private val iOpportunityInteractor: IOpportunityInteractor,
                            private val iProfileInteractor: IProfileInteractor,
                            private val iOrganizationInteractor: IOrganizationInteractor
) : BasePresenter<MainActivityView, Any>(disposable), IMainActivityPresenter {


    override fun onStart() {
        // Registering here and unregistering in onStop means the @Subscribe methods receive events
        // only while the activity is started; events posted while it is stopped are not delivered
        // here.
        RxBus.get().register(this)
        super.onStart()
    }

    override fun onStop() {
        RxBus.get().unregister(this)
        super.onStop()
    }

    override fun onCreate() {
        super.onCreate()
        ApplicationPreferences.temporaryAuthToken = ""
        GeoApiService().getUserLocationData()

        // A profile id of -1 means no one is signed in; the same check appears in the update
        // observer and in parseInAppAction.
        if (ApplicationPreferences.currentProfileId != -1) {

            // The view must be a FragmentActivity or this cast throws; errors from the time zone
            // update are swallowed.
            this.addSubscription(iProfileInteractor.updateProfileTimeZone(view as FragmentActivity)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, { error -> }))

            addSubscription(iOrganizationInteractor.getBlockedUsers()
                    .subscribe({
                                   // A null body stores an empty list, while a failed request
                                   // leaves the previously stored blocked ids untouched.
                                   ApplicationPreferences.blockedUsers = it.body()?.map { it.id }
                                           ?: listOf() },
                               {}))
        }

        // The observer is bound to the activity's lifecycle, so it stops receiving changes when
        // the activity is destroyed.
        ApplicationPreferences.asLiveData(ApplicationPreferences::mobileAppUpdate)
            .observe(view as AppCompatActivity, Observer<Boolean> { updateAvailable ->
                if (updateAvailable) {
                    // Even when an update is flagged, the dialog is shown only for a signed-in
                    // profile.
                    if (ApplicationPreferences.currentProfileId != -1) {
                        // A forced update shows a dialog that cannot be dismissed
                        val cancelable = !ApplicationPreferences.mobileAppForceUpdate

                        AppUpdateService().checkForUpdates {
                            // Only an explicit false stops here; runOnUiThread below moves dialog
                            // building onto the main thread, where dialogs must be shown.
                            if (it == false) return@checkForUpdates

                            (view as MainActivity).runOnUiThread {
                                val alert = AlertDialog.Builder(view as MainActivity)
                                    .setTitle(R.string.version_alert_update_title)
                                    .setMessage(R.string.version_alert_update_body)
                                    .setCancelable(cancelable)
                                    .setPositiveButton(R.string.version_alert_update_button) { dialogInterface, _ ->
                                        AppUpdateService.goToUpdate(context)

                                        // With a forced update, for example mobileAppForceUpdate
                                        // true, cancelable is false: back cannot dismiss the
                                        // dialog, there is no dismiss button, and it stays open
                                        // after opening the update page.
                                        if (cancelable) dialogInterface.cancel()
                                    }

                                if (cancelable) alert.setNegativeButton(R.string.version_alert_update_dismiss) { dialogInterface, _ ->
                                    dialogInterface.cancel()
                                }

                                alert.create().show()
                            }
                        }

                    }

                }
            })


    }

    override fun parseInAppAction(data: Uri) {
        // Without a profile, the whole link is saved so checkDeepLinkEvent can replay it after
        // login.
        if (ApplicationPreferences.currentProfileId == -1) {
            PersistencePreference.screenDeeplink = data.toString()
            return
        }

        // Clearing first prevents a later DeepLinkLoginEvent from replaying the same link again.
        PersistencePreference.screenDeeplink = ""
        // A link with no screen parameter does nothing beyond clearing the stored link.
        val typeScreen = data.getQueryParameter("screen") ?: return
        // Screen types that InAppActions does not map to one of these cases are ignored.
        when (InAppActions.findByType(typeScreen)) {
            InAppActions.HOME -> view?.navigateToHome()
            InAppActions.PROFILE -> view?.navigateToProfile()
            InAppActions.LANGUAGE -> view?.navigateToLanguageScreen()
            InAppActions.REPORTED_HOURS -> view?.navigateToReportedHours()
            InAppActions.REPORT_HOURS -> view?.navigateToCreateReport()
            InAppActions.JOIN_ORG -> view?.navigateToJoinOrg()
            else -> {}
        }
    }

    @Subscribe
    fun onAnalyticEvent(event: AnalyticsEvent) {
        iAnalyticsInteractor.sendEvent(event)
    }

    @Subscribe
    fun checkDeepLinkEvent(event: DeepLinkLoginEvent) {
        PersistencePreference
            .apply {
                // An empty string means no deep link is pending.
                if (screenDeeplink != "") {
                    val deepLink = Uri.parse(screenDeeplink)
                    parseInAppAction(deepLink)
                }
            }
    }

    override fun openOpportunity(opportunityId: Int) {
        view?.showLoading()
        // On success both loading and the keyboard are hidden; a null opportunity opens no page.
        iOpportunityInteractor.load(iOpportunityInteractor.getOpportunity(opportunityId),
                                    { opportunity ->
                                        view?.hideLoading()
                                        view?.hideKeyboard()

                                        opportunity?.let {
                                            view?.showOpportunityPage(it)
                                        }
                                    },
                                    { error ->
                                        view?.hideLoading()
                                    })
    }

    override fun openChatRoom(roomId: Int) {
        view?.showLoading()
        // The request runs on the io scheduler and results are handled on the main thread; the
        // body, possibly null, is passed straight to the view.
        addSubscription(iChatInteractor.getChat(roomId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                           view?.hideLoading()

                                           view?.openChatRoom(it.body())
                                       },
                                       {
                                           view?.hideLoading()
                                       }))
    }
}
