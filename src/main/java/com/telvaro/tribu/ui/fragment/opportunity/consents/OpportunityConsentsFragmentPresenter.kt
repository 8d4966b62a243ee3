/*
 * Drives the consent screen of an opportunity: it reads the opportunity and its consents from the
 * fragment arguments, asks the view to render each consent, and reports page visits and clicks to
 * analytics. Continuing approves all consents, then joins the opportunity and hands the returned
 * status to the router. Subscriptions are registered with the base presenter's disposable
 * container.
 */
package com.telvaro.tribu.ui.fragment.opportunity.consents

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class OpportunityConsentsFragmentPresenter (
    disposable: CompositeDisposable,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val iAnalyticsInteractor: IAnalyticsInteractor,
) : BaseFragmentPresenter<OpportunityConsentsFragmentView, OpportunityConsentsFragmentRouter>(disposable),
    IOpportunityConsentsFragmentPresenter {

    /**
     * Both fields are set only in onViewCreated, so any callback that reads them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var consents:List<OpportunityConsent>
    private lateinit var opportunity:BaseOpportunityModel

    override fun onViewCreated() {
        super.onViewCreated()
        view?.backClick()?.subscribe {
            iAnalyticsInteractor.sendEvent("consent_click_on_back_button", opportunityId = opportunity.id)
            doBackPress()
        }.let {
            addSubscription(it)
        }

        view?.continueClick().let {
            addSubscription(it)
        }

        // A missing argument fails at once with a NullPointerException from the !! operator.
        opportunity = arguments.getParcelable<BaseOpportunityModel>("OPPORTUNITY")!!
        consents = arguments.getParcelableArrayList<OpportunityConsent>("CONSENTS")!!

        consents.forEach {
            view?.addConsent(it)
        }

        iAnalyticsInteractor.sendEvent(
            "consent_page_visits",
            opportunityId = opportunity.id
        )
    }

    override fun onConsentClick(checked: Boolean) {
        val eventName = if (checked) "consent_enabled_button_clicked" else "consent_disabled_button_clicked"
        iAnalyticsInteractor.sendEvent(
            eventName,
            opportunityId = opportunity.id
        )
    }

    override fun onBackPressed() {
        iAnalyticsInteractor.sendEvent(
            "consent_back_button",
            opportunityId = opportunity.id
        )
    }

    override fun onContinueClick() {
        view?.showLoading()

        val opportunityId = opportunity.id
        // Consents are approved first, then the user joins the opportunity
        addSubscription(iOpportunityInteractor.approveConsents(opportunityId, consents).subscribe({
            // If the opportunity has no organization, the join is sent with organization id 0.
            addSubscription(iOpportunityInteractor.joinOpportunity(opportunity.id, opportunity.organization?.id ?: 0).subscribe({ result ->
                view?.hideLoading()
                // A response with no body hides the loading state but does not navigate.
                result.body()?.let { joined ->
                    router?.showUserJoined(opportunity, joined.status)
                }
            }, { error ->
                view?.hideLoading()
                view?.showError(error.toString())
            }))
        }, { error ->
            view?.hideLoading()
            view?.showError(error.toString())
        }))
    }
}
