/*
 * Once the view is created, the presenter subscribes to close clicks and has the router show the
 * news feed on each one. It tracks the subscription through addSubscription on the base presenter.
 */
package com.telvaro.tribu.ui.fragment.organization.pending

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class JoinOrganizationPendingFragmentPresenter(
    disposable: CompositeDisposable
) : BaseFragmentPresenter<JoinOrganizationPendingFragmentView, JoinOrganizationPendingFragmentRouter>(disposable),
    IJoinOrganizationPendingFragmentPresenter {

    override fun onViewCreated() {
        super.onViewCreated()
        addSubscription(this.view?.onCloseClick()?.subscribe {
            router?.run {
                showNewsFeed()
            }
        })
    }
}
