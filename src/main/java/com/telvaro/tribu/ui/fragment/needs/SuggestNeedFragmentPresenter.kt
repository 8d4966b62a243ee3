/*
 * Drives the suggest-need form. On view creation it reads the organization from the arguments,
 * logs an opening event and subscribes to the view's text, close and submit streams, keeping each
 * subscription through addSubscription. A submit with text shorter than two characters only tints
 * the field. Otherwise it shows loading and sends the text through the organization interactor. On
 * success it logs the submission and routes to the success screen; on failure it shows the error
 * text.
 */
package com.telvaro.tribu.ui.fragment.needs

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class SuggestNeedFragmentPresenter(disposable: CompositeDisposable,
                                   private val iAnalyticsInteractor: IAnalyticsInteractor,
                                   private val iOrganizationInteractor: IOrganizationInteractor)
    : BaseFragmentPresenter<SuggestNeedFragmentView, SuggestNeedFragmentRouter>(disposable),
    ISuggestNeedFragmentPresenter {

    /**
     * Assigned in onViewCreated before the submit stream is subscribed, so submitNeed always finds
     * it set.
     */
    private lateinit var organization : Organization

    override fun onViewCreated() {
        super.onViewCreated()
        organization = arguments.getParcelable<Organization>("organization")!!
        iAnalyticsInteractor.sendEvent("need_form_oppened", organizationId = organization.id)
        view?.let { view ->
            addSubscription(view.onTextChanged())
            addSubscription(view.onCloseClick().subscribe {
                iAnalyticsInteractor.sendEvent("need_form_closed", organizationId = ApplicationPreferences.currentOrgId)
                doBackPress()
            })
            addSubscription(view.onSubmitClick().subscribe {
                submitNeed()
            })
        }
    }

    private fun submitNeed() {
        // For example, "a" (length 1) is rejected and "ab" (length 2) is accepted.
        if (view!!.getNeedText().length < 2) {
            view?.showNeedTextError()
            return
        }

        view?.hideKeyboard()
        view?.showLoading()

        val need = view!!.getNeedText()

        iOrganizationInteractor.load(iOrganizationInteractor.submitNeed(need, organization.id), {
            iAnalyticsInteractor.sendEvent("need_submitted", view!!.getNeedText(), organizationId = organization.id)
            view?.hideLoading()
            router?.showSuggestNeedSuccess()
        }, {
            view?.hideLoading()
            view?.showError(it.toString())
        })
    }

}
