/*
 * Drives the screen for joining a private opportunity from a stored referral. The back press and
 * the close tap both reset the five referral preferences in one bulk edit. Back then defers to the
 * base back handling, and close routes to the news feed. A join tap loads the organization named
 * by the stored referral id and opens its page. The click streams are subscribed only in
 * onViewCreated. If getView() is null at that moment, the safe-call chain passes null to
 * addSubscription and nothing is subscribed.
 */
package com.telvaro.tribu.ui.fragment.opportunity.private_

import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class JoinPrivateOpportunityPresenter(disposable: CompositeDisposable,
                                             private val iOrganizationInteractor: IOrganizationInteractor)
    : BaseFragmentPresenter<JoinPrivateOpportunityFragmentView, JoinPrivateOpportunityFragmentRouter>(disposable), IJoinPrivateOpportunityFragmentPresenter {

    override fun onBackPressed() {
        // Batching the five writes commits them together. If any setter throws, the edit is
        // cancelled and the exception is rethrown, so neither the commit nor super.onBackPressed
        // runs.
        ApplicationPreferences.beginBulkEdit()
        try {
            ApplicationPreferences.referralGroupId = ""
            ApplicationPreferences.referralOrganizationId = ""
            ApplicationPreferences.referralPhone = ""
            ApplicationPreferences.referralVoId = ""
            ApplicationPreferences.referralVoIsPrivate = false
        } catch (ex : Exception){
            ApplicationPreferences.cancelBulkEdit()
            throw ex
        }
        ApplicationPreferences.commitBulkEdit()
        // Navigation runs only after the referral fields have been committed.
        super.onBackPressed()
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // This is the same reset as onBackPressed, but it ends by routing to the news feed instead
        // of using the base back handling. With a null router the preferences are still cleared
        // and no navigation happens.
        addSubscription(getView()?.onCloseClick()?.subscribe{
            ApplicationPreferences.beginBulkEdit()
            try {
                ApplicationPreferences.referralGroupId = ""
                ApplicationPreferences.referralOrganizationId = ""
                ApplicationPreferences.referralPhone = ""
                ApplicationPreferences.referralVoId = ""
                ApplicationPreferences.referralVoIsPrivate = false
            } catch (ex : Exception){
                ApplicationPreferences.cancelBulkEdit()
                throw ex
            }
            ApplicationPreferences.commitBulkEdit()
            router?.showNewsFeed()
        })

        addSubscription(getView()?.onJoinClick()?.subscribe {
            loadOrganization()
        })
    }

    private fun loadOrganization() {
        // Uses the part before the first dot, so "42.7" gives 42; an empty or non-numeric id makes
        // the tap return before any request starts.
        val organizationId = ApplicationPreferences.referralOrganizationId.substringBefore(".").toIntOrNull() ?: return
        // The interactor receives the request together with a success callback and a failure
        // callback.
        iOrganizationInteractor.load(iOrganizationInteractor.getOrganization(organizationId),
                {
                    // A null result only hides the loading indicator and the keyboard; no page is
                    // opened.
                    getView()?.hideLoading()
                    getView()?.hideKeyboard()
                        it?.let {
                            router?.showOrganizationPage(it)
                        }
                },
                {
                    // On failure the stored organization id is cleared, so a second join tap
                    // finds no id and starts no request.
                    ApplicationPreferences.referralOrganizationId = ""
                })
    }
}
