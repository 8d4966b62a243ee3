/*
 * Once the view is created, the presenter reads the attendance report from the arguments. It then
 * subscribes to both button streams, closing the flow on "later" or opening manager approval with
 * that report.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.done

import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import io.reactivex.disposables.CompositeDisposable

class AddEventDoneFragmentPresenter(
    disposable: CompositeDisposable
) : NestedFragmentPresenter<AddEventDoneFragmentView, AddEventDoneFragmentRouter>(disposable),
    IAddEventDoneFragmentPresenter {

    lateinit var report: AttendanceReport

    override fun onViewCreated() {
        super.onViewCreated()
        // Requires a "REPORT" parcelable argument; a missing bundle or value throws here.
        report = arguments!!.getParcelable("REPORT")!!
        // With no attached view, no click subscriptions are made.
        view?.let {
            addSubscription(it.onLaterClick().subscribe {
                router?.close()
            })

            addSubscription(it.onManagerApprovalClick().subscribe {
                router?.showManagerApproval(report)
            })
        }
    }

}
