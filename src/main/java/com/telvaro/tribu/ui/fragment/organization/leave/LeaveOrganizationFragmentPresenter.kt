/*
 * Presenter for the leave screen that sends close-button clicks to the router.
 */
package com.telvaro.tribu.ui.fragment.organization.leave

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class LeaveOrganizationFragmentPresenter(disposable: CompositeDisposable) : BaseFragmentPresenter<LeaveOrganizationFragmentView, LeaveOrganizationFragmentRouter>(disposable), ILeaveOrganizationFragmentPresenter {

    override fun onViewCreated() {
        super.onViewCreated()
        // view and router are nullable, so with no view nothing is subscribed, and with no router
        // the click is dropped.
        val disposable = view?.onCloseClick()?.subscribe {
            router?.showNewsFeed()
        }
        addSubscription(disposable)
    }
}
