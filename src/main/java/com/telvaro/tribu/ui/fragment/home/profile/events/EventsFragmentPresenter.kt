/*
 * Drives the profile events list. Taps on add-event go to the router's selection screen when more
 * than one opportunity is joined; otherwise they only show the loading state. A live preference on
 * the joined count toggles the add button. Pages of attendance reports come from the report
 * interactor through getData. Deleting a report posts a ReportStateChangedEvent on RxBus, and this
 * presenter, registered only between onStart and onStop, answers it by resetting the view after a
 * delay.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events

import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.tribu.core.api.base.ApiError
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.model.event.ReportStateChangedEvent
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.asLiveData
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class EventsFragmentPresenter(
        disposable: CompositeDisposable,
        private val iReportInteractor: IReportInteractor,
        private val iOrganizationInteractor: IOrganizationInteractor,
        private val iOpportunityInteractor: IOpportunityInteractor
) : NestedFragmentPresenter<EventsFragmentView, EventsFragmentRouter>(disposable), IEventsFragmentPresenter {


    override fun onViewCreated() {
        super.onViewCreated()

        val view = this.view
        if (view != null) {

            // With a count of one or less the else branch runs, and loadOpportunity only shows the
            // loading indicator.
            addSubscription(view.onAddEventClick().subscribe {
                if (ApplicationPreferences.joinedOpportunitiesCount > 1) {
                    router?.showAddEventSelectVo()
                } else {
                    loadOpportunity()
                }
            })


            // The fragment's view lifecycle is used as the owner, so updates stop when its view is
            // destroyed. The button hides only when the count is exactly zero; a null count keeps
            // it visible.
            ApplicationPreferences.asLiveData(ApplicationPreferences::joinedOpportunitiesCount)
                    .observe((this.view as Fragment).viewLifecycleOwner, Observer { count ->
                        view.showAddEventButton(count == null || count != 0)
                    });
        }
        // This sits outside the null check; the safe call skips adapter setup when no view is
        // attached.
        view?.setupAdapter()
    }

    private fun loadOpportunity() {
        view?.showLoading()
    }

    override fun onStart() {
        super.onStart()
        // Registration here pairs with unregistration in onStop, so bus events reach this
        // presenter only while it is started.
        RxBus.get().register(this)
    }

    override fun showEditEventSchedule(extras: Bundle) {
        router?.showEditEventSchedule(extras)
    }

    override fun showApproveEventSchedule(extras: Bundle) {
        router?.showApproveEvent(extras)
    }

    override fun deleteEvent(id: Int) {
        view?.showLoading()
        // The first lambda handles the deleted report and the second an ApiError; each hides the
        // loading indicator shown above.
        iReportInteractor.load(iReportInteractor.deleteReport(id),
                { deleteEventModel ->
                    view?.hideLoading()
                    // The delete result is unused. The posted event reaches every registered
                    // subscriber, including orgReportEvent below, which reloads the list.
                    RxBus.get().post(ReportStateChangedEvent())
                },
                { error: ApiError ->
                    view?.hideLoading()
                    view?.showError(error.toString())
                })
    }


    /**
     * Main-thread delivery matters because Handler() with no argument binds to the looper of the
     * thread that creates it.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun orgReportEvent(reportStateChangedEvent: ReportStateChangedEvent) {
        // After 1500 ms the view is reset, which clears and reloads the list.
        Handler().postDelayed({ view?.reset() }, 1500);
    }

    override fun getData(limit: Int, offset: Int): Observable<out IPaginatedData<out AttendanceReport>> {
        // limit and offset are passed unchanged to the interactor.
        return iReportInteractor.getUserReports(limit = limit, offset = offset);
    }

    override fun onStop() {
        // Unregistering comes before super.onStop, mirroring registration after super.onStart.
        RxBus.get().unregister(this)
        super.onStop()
    }

}
