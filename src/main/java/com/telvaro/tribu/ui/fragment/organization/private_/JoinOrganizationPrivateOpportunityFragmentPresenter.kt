/*
 * Presenter that clears stored referral data each time the view is created, then sends
 * close-button clicks to the news feed.
 */
package com.telvaro.tribu.ui.fragment.organization.private_

import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter

import io.reactivex.disposables.CompositeDisposable

class JoinOrganizationPrivateOpportunityFragmentPresenter(disposable: CompositeDisposable) :
    BaseFragmentPresenter<JoinOrganizationPrivateOpportunityFragmentView, JoinOrganizationPrivateOpportunityFragmentRouter>(disposable),
    IJoinOrganizationPrivateOpportunityFragmentPresenter {

    override fun onViewCreated() {
        super.onViewCreated()
       // Clears the stored referral data in one bulk edit, discarding it on failure
       fun cleanReferral(){
           ApplicationPreferences.apply {
               beginBulkEdit()
               // A failing assignment cancels the edit and rethrows, so commitBulkEdit is skipped.
               try {
                   this.referralGroupId = ""
                   this.referralOrganizationId = ""
                   this.referralPhone = ""
                   this.referralVoId = ""
                   this.referralVoIsPrivate = false
               } catch (e: Exception) {
                   cancelBulkEdit()
                   throw e
               }
               // Reached only once all five fields are reset, so the edit commits them together.
               commitBulkEdit()
           }
       }
        // Runs before the click subscription, so the referral is cleared even if the user never
        // taps close.
        cleanReferral()
        // Adding the subscription to the presenter's CompositeDisposable lets it be released
        // together with the other subscriptions.
        addSubscription(
            view?.onCloseClick()?.subscribe {
                // If no router is set, the click does nothing.
                router?.showNewsFeed()
            }
        )
    }

}
