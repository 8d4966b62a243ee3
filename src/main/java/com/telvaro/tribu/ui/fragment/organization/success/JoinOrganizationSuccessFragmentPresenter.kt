/*
 * Drives the screen shown after a user joins an organization: it reads the
 * "redirect_to_opportunity" argument to decide whether a Next button appears, sends Close to the
 * news feed, and sends Next into a two-step opportunity load. The first request asks the
 * opportunity interactor for the opportunity's status, and only a live, available result leads to
 * a second request for the full opportunity. The two branches of loadOpportunity run the same
 * checks and differ only in whether the stored referral organization id goes into the status query
 * or null does. The loading indicator is shown once at the start and hidden on every outcome,
 * including errors.
 */
package com.telvaro.tribu.ui.fragment.organization.success

import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.model.OpportunityStatus
import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus
import com.telvaro.tribu.core.model.PrivateOpportunityStatus
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class JoinOrganizationSuccessFragmentPresenter(
    disposable: CompositeDisposable,
    private val iOpportunityInteractor: IOpportunityInteractor
) : BaseFragmentPresenter<JoinOrganizationSuccessFragmentView, JoinOrganizationSuccessFragmentRouter>(disposable),
    IJoinOrganizationSuccessFragmentPresenter {

    /**
     * Holds the argument flag read in onViewCreated; it stays false until then, so the Next button
     * is hidden unless the argument turns it on.
     */
    private var showNext: Boolean = false

    override fun onViewCreated() {
        super.onViewCreated()
        showNext = arguments.getBoolean("redirect_to_opportunity")
        if (showNext) {
            view?.showNextButton()
        }
        // When the view is null, null goes to addSubscription and no click handler is attached.
        addSubscription(
            view?.onCloseClick()?.subscribe {
                router?.showNewsFeed()
            }
        )

        addSubscription(
            view?.onNextClick()?.subscribe {
                loadOpportunity()
            }
        )
    }

    /**
     * Each stored referral id is turned into a string and then parsed with toInt, so a value that
     * is not a whole number throws NumberFormatException before any request is made.
     */
    private fun loadOpportunity() {
        view?.showLoading()
        // A non-empty referral organization id narrows the status query to that organization; a
        // null or empty one sends null in its place.
        if (!ApplicationPreferences.referralOrganizationId.isNullOrEmpty()) {
            iOpportunityInteractor.load(iOpportunityInteractor.getOpportunityStatus(
                ApplicationPreferences.referralVoId.toString().toInt(),
                ApplicationPreferences.referralOrganizationId.toString().toInt()
            ),
                { opportunityModel ->
                    if (opportunityModel!!.opportunityStatus == OpportunityStatus.EXPIRED ||
                        opportunityModel.opportunityStatus == OpportunityStatus.DELETED
                    ) {
                        // Expired and deleted opportunities are routed before the group and
                        // activity checks, so an expired opportunity always gets the EXPIRED
                        // screen.
                        getOpportunityErrorStatusScreen(opportunityModel)
                    } else {
                        // Group availability is checked before activity, so a result with an
                        // unavailable group and an active opportunity goes to PENDING_ORG, not to
                        // the opportunity page.
                        if (opportunityModel.isUsersGroupAvailable) {
                            if (opportunityModel.isOpportunityActive) {
                                // The full opportunity is loaded only by the referral vo id; the
                                // organization id is not used in this request.
                                iOpportunityInteractor.load(iOpportunityInteractor.getOpportunity(
                                    ApplicationPreferences.referralVoId.toString()
                                        .toInt()),
                                    { opportunityInfoModel ->
                                        view?.hideLoading()
                                        view?.hideKeyboard()
                                        // A null result hides the loader but navigates nowhere, so
                                        // the user stays on this screen.
                                        if (opportunityInfoModel != null) {
                                            router?.showOpportunityPage(
                                                opportunityInfoModel
                                            )
                                        }
                                    },
                                    {
                                        // The error text is the throwable's toString, or an empty
                                        // string when the error is null.
                                        view?.showError(it?.toString() ?: "")
                                        view?.hideLoading()
                                    })
                            } else {
                                view?.hideLoading()
                                router?.showPrivateOpportunityStatusScreen(PrivateOpportunityJoinErrorStatus.INACTIVE)
                            }
                        } else {
                            view?.hideLoading()
                            router?.showPrivateOpportunityStatusScreen(PrivateOpportunityJoinErrorStatus.PENDING_ORG)
                        }
                    }
                },
                {
                    view?.showError(it?.toString() ?: "")
                    view?.hideLoading()
                })
        } else {
            // Same status handling as the branch above, with null as the organization id.
            iOpportunityInteractor.load(iOpportunityInteractor.getOpportunityStatus(
                ApplicationPreferences.referralVoId.toString().toInt(),
                null
            ),
                { opportunityModel ->

                    if (opportunityModel!!.opportunityStatus == OpportunityStatus.EXPIRED ||
                        opportunityModel.opportunityStatus == OpportunityStatus.DELETED
                    ) {
                        getOpportunityErrorStatusScreen(opportunityModel)
                    } else {
                        if (opportunityModel.isUsersGroupAvailable) {
                            if (opportunityModel.isOpportunityActive) {
                                iOpportunityInteractor.load(iOpportunityInteractor.getOpportunity(
                                    ApplicationPreferences.referralVoId.toString()
                                        .toInt()),
                                    { opportunityInfoModel ->
                                        view?.hideLoading()
                                        view?.hideKeyboard()
                                        if (opportunityInfoModel != null) {
                                            router?.showOpportunityPage(
                                                opportunityInfoModel
                                            )
                                        }
                                    },
                                    {
                                        view?.showError(it?.toString() ?: "")
                                        view?.hideLoading()
                                    })
                            } else {
                                view?.hideLoading()
                                router?.showPrivateOpportunityStatusScreen(PrivateOpportunityJoinErrorStatus.INACTIVE)
                            }
                        } else {
                            view?.hideLoading()
                            router?.showPrivateOpportunityStatusScreen(PrivateOpportunityJoinErrorStatus.PENDING_ORG)
                        }
                    }
                },
                {
                    view?.showError(it?.toString() ?: "")
                    view?.hideLoading()
                })
        }
    }

    /**
     * Hides the loader and then maps EXPIRED or DELETED to the matching error screen; any other
     * status, or a null model, leaves the user on this screen with no navigation.
     */
    private fun getOpportunityErrorStatusScreen(opportunityModel: PrivateOpportunityStatus?) {
        view?.hideLoading()
        when (opportunityModel?.opportunityStatus) {
            OpportunityStatus.EXPIRED -> router?.showPrivateOpportunityStatusScreen(
                PrivateOpportunityJoinErrorStatus.EXPIRED
            )
            OpportunityStatus.DELETED -> router?.showPrivateOpportunityStatusScreen(
                PrivateOpportunityJoinErrorStatus.DELETED
            )
            else -> {}
        }
    }
}
