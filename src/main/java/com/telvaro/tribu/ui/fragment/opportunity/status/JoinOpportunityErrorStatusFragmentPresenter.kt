/*
 * Presents the error screen shown when joining a private opportunity fails. When the view is
 * created, it first clears the stored referral values in one bulk edit. It then wires the close
 * button to route to the news feed. Last, it picks a title and subtitle from the error type passed
 * in the fragment arguments.
 */
package com.telvaro.tribu.ui.fragment.opportunity.status

import com.telvaro.general.R
import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter

import io.reactivex.disposables.CompositeDisposable

class JoinOpportunityErrorStatusFragmentPresenter(disposable: CompositeDisposable) :
    BaseFragmentPresenter<JoinOpportunityErrorStatusFragmentView, JoinOpportunityErrorStatusFragmentRouter>(
        disposable
    ), IJoinOpportunityErrorStatusFragmentPresenter {

    override fun onViewCreated() {
        super.onViewCreated()

        // All five referral fields are reset together inside a single bulk edit rather than
        // written one by one.
        with(ApplicationPreferences) {
            beginBulkEdit()
            try {
                referralGroupId = ""
                referralOrganizationId = ""
                referralPhone = ""
                referralVoId = ""
                referralVoIsPrivate = false
            } catch (e: Exception) {
                // If any assignment throws, the edit is cancelled and the error rethrown, so
                // commitBulkEdit only runs once every field has been set.
                cancelBulkEdit()
                throw e
            }
            commitBulkEdit()
        }

        // With no view or router attached, the safe calls yield null, so no close handling takes
        // place.
        addSubscription(
            view?.onCloseClick()?.subscribe {
                router?.showNewsFeed()
            }
        )

        // The arguments must carry ERROR_TYPE as a PrivateOpportunityJoinErrorStatus, or the cast
        // throws. Each of the five cases sets a title and a subtitle. For example, DELETED gives
        // the oops title with the deleted subtitle.
        when (arguments.getSerializable("ERROR_TYPE") as PrivateOpportunityJoinErrorStatus) {
            PrivateOpportunityJoinErrorStatus.EXPIRED -> {
                view?.apply {
                    setErrorText(
                        context.getString(R.string.link_private_vo_oops_title),
                        context.getString(R.string.link_private_vo_expired_subtitle)
                    )
                }
            }

            PrivateOpportunityJoinErrorStatus.DELETED -> {
                view?.apply {
                    setErrorText(
                        context.getString(R.string.link_private_vo_oops_title),
                        context.getString(R.string.link_private_vo_deleted_subtitle)
                    )
                }
            }

            PrivateOpportunityJoinErrorStatus.INACTIVE -> {
                view?.apply {
                    setErrorText(
                        context.getString(R.string.link_private_vo_oops_title),
                        context.getString(R.string.link_private_vo_inactive_subtitle)
                    )
                }
            }

            // Only this case uses link_private_vo_title instead of the oops title.
            PrivateOpportunityJoinErrorStatus.WRONG_GROUP -> {
                view?.apply {
                    setErrorText(
                        context.getString(R.string.link_private_vo_title),
                        context.getString(R.string.link_private_vo_wrong_group_subtitle)
                    )
                }
            }

            PrivateOpportunityJoinErrorStatus.PENDING_ORG -> {
                view?.apply {
                    setErrorText(
                        context.getString(R.string.link_private_vo_oops_title),
                        context.getString(R.string.link_private_vo_pending_org_subtitle)
                    )
                }
            }
        }
    }
}
