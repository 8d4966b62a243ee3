/*
 * Presenter that goes back when the close button is clicked and logs an analytics event with the
 * current organization id on stop.
 */
package com.telvaro.tribu.ui.fragment.needs.success

import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class SuggestNeedSuccessFragmentPresenter(
    disposable: CompositeDisposable,
    private val iAnalyticsInteractor: IAnalyticsInteractor
) : BaseFragmentPresenter<SuggestNeedSuccessFragment, Any>(
        disposable
), ISuggestNeedSuccessFragmentPresenter {

  override fun onViewCreated() {
    super.onViewCreated()
    // view!! throws if no view is attached when this runs.
    addSubscription(view!!.onCloseClick().subscribe {
      doBackPress()
    })
  }

  override fun onStop() {
    // Sent on every onStop call, not only after a close click, with the organization id read at
    // that moment.
    iAnalyticsInteractor.sendEvent(
            "need_form_closed",
            organizationId = ApplicationPreferences.currentOrgId
    )
    super.onStop()
  }
}
