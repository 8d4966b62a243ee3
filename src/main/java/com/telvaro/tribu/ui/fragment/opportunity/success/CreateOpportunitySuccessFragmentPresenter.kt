/*
 * Closes the success screen with a back press whenever the view reports a close click.
 */
package com.telvaro.tribu.ui.fragment.opportunity.success

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter

import io.reactivex.disposables.CompositeDisposable

class CreateOpportunitySuccessFragmentPresenter(disposable: CompositeDisposable) :
    BaseFragmentPresenter<CreateOpportunitySuccessFragmentView, Any>(disposable),
    ICreateOpportunitySuccessFragmentPresenter {

    override fun onViewCreated() {
        super.onViewCreated()

        // view!! throws if no view is attached when onViewCreated runs.
        addSubscription(
            view!!.onCloseClick().subscribe {
                doBackPress()
            }
        )
    }
}
