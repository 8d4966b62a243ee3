/*
 * Shows a dashboard for one organization. It reads the organization settings and stats from the
 * fragment arguments, offers a two-entry time filter, and shows approved, pending and required
 * hours with a chart. It also lists the user's attendance reports through a paginated
 * EventsAdapter that pulls pages from getData. The "organization_stats" argument is the shared
 * store: onResume and deleteEvent write fresh stats into it, and showData always re-reads it
 * before rendering. Between onStart and onStop the presenter is registered on RxBus, so a
 * ReportStateChangedEvent re-renders the dashboard.
 */
package com.telvaro.tribu.ui.fragment.dashboard.info

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.general.R
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.OrganizationStat
import com.telvaro.tribu.core.model.event.ReportStateChangedEvent
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.formatToArray
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.profile.events.adapter.EventsAdapter
import com.telvaro.tribu.ui.fragment.home.profile.events.approve.ApproveEventFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.edit.EditEventScheduleFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import com.telvaro.tribu.ui.view.applyCustomParams
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import timber.log.Timber

class DashboardFragmentPresenter(
    disposable: CompositeDisposable,
    private val iReportInteractor: IReportInteractor,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val iOrganizationInteractor:IOrganizationInteractor,
    private val iProfileInteractor: IProfileInteractor
) : BaseFragmentPresenter<DashboardFragmentView, DashboardFragmentRouter>(disposable),
    IDashboardFragmentPresenter {

    /**
     * Set in onViewCreated and read again by onTimeFilterSelected. Touching it before
     * onViewCreated throws because it is lateinit.
     */
    private lateinit var organizationSettings:OrganizationSettings
    /**
     * Replaced from the arguments on every showData call. Its organization id is passed to every
     * interactor request here.
     */
    private lateinit var organizationStat:OrganizationStat
    private lateinit var adapter: EventsAdapter
    /**
     * Start of the selected period as a "yyyy-MM-dd" string, or null for the "all" entry. It is
     * passed to both the report and stats requests, and null also forces required hours to 0.
     */
    private var filterStartDate:String? = null

    override fun onViewCreated() {
        super.onViewCreated()

        // The !! throws if the arguments or either parcelable are missing, so the fragment must be
        // created with both keys.
        organizationSettings = arguments?.getParcelable("organization_settings")!!
        organizationStat = arguments?.getParcelable("organization_stats")!!

        // A configured start date wins. Otherwise the default is today minus one year, and
        // addTimePeriod(null) labels that entry as the last 12 months.
        if(!organizationSettings.timePeriodStart.isNullOrEmpty()) {
            filterStartDate = organizationSettings.timePeriodStart
            addTimePeriod(organizationSettings.timePeriodStart)
        } else {
            filterStartDate = DateTimeFormat.forPattern("yyyy-MM-dd").print(DateTime.now().minusYears(1))
            addTimePeriod(null)
        }

        // Only totalAmount of the result is used. The report button shows when it is above zero.
        addSubscription(iOpportunityInteractor.getOwnApprovedOpportunities(organizationStat.organization.id, formatToArray(
            intArrayOf(1, 0)
        ),
            formatToArray(intArrayOf(1)),
            0, 0
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ d ->
                view?.showReportButton(d.totalAmount > 0)
            },
                {
                    // failures only leave the report button hidden
                }))

        // When view is null, addSubscription receives null and no click handler is wired.
        addSubscription(view?.onBackClick()?.subscribe {
            doBackPress()
        })

        addSubscription(view?.onReportClick()?.subscribe {
            router?.showAddEventSelectVo(SimpleOrganization(organizationStat.organization.id, organizationStat.organization.name, organizationStat.organization.image))
        })
        // Renders from the stats just read, before onResume fetches fresh ones.
        showData()
    }

    override fun onStart() {
        super.onStart()

        // Paired with the unregister in onStop, so events posted while the fragment is stopped are
        // not received.
        RxBus.get().register(this)
    }

    private fun showData() {
        // Re-read so that stats stored by onResume or deleteEvent replace the ones shown.
        organizationStat = arguments?.getParcelable("organization_stats")!!
        val approvedHours = organizationStat.approvedHours
        // The goal is used only when a period is selected (the configured one, or the last 12
        // months when none is configured). With "all" (null) selected, required hours show as 0.
        val requiredHours = if(filterStartDate == null) 0f else organizationStat.goalHours
        val pendingHours = organizationStat.pendingHours
        view?.setApprovedHours(approvedHours)
        view?.setPendingHours(pendingHours)
        view?.setRequiredHours(requiredHours)
        view?.setChartData(pendingHours, approvedHours, requiredHours)
        view?.showOrganizationInfo(organizationStat.organization, organizationStat.opportunitiesCount,
            organizationStat.status
        )
        // The flag records whether the completed state was already celebrated. Example: approved
        // 10, pending 0, required 10 gives showReportsDone(true) the first time and
        // showReportsDone(false) after that. Any other combination resets the flag to false, so
        // the celebration plays again the next time the goal is met. The comparison uses exact
        // float equality.
        ApplicationPreferences.hasSeenDashboardKonfetti =
            if(approvedHours == requiredHours && pendingHours == 0f && requiredHours != 0f) {
                if(ApplicationPreferences.hasSeenDashboardKonfetti) {
                    view?.showReportsDone(false)
                    true
                } else {
                    view?.showReportsDone(true)
                    true
                }
            } else {
                false
            }
        // Called on every render, including each refresh after a stat fetch.
        view?.setupAdapter()
    }

    /**
     * Entry 0 is the period and entry 1 is "all", matching the order built in addTimePeriod. When
     * isReversed is set, xor 1 swaps the two. For example, reversed pos 1 maps to 0 and selects
     * the period.
     */
    override fun onTimeFilterSelected(pos: Int, isReversed: Boolean) {
        // the period list is shown in reverse order when isReversed is set
        val startDate =
            if((if(isReversed) pos xor 1 else pos) == 0) {
            if(!organizationSettings.timePeriodStart.isNullOrEmpty()) {
                organizationSettings.timePeriodStart
            } else {
                DateTimeFormat.forPattern("yyyy-MM-dd").print(DateTime.now().minusYears(1))
            }
        } else {
            null
        }
        // Re-selecting the current entry does nothing. A change rebuilds the adapter so paging
        // restarts with the new filter, and onResume refetches stats for it.
        if(startDate != filterStartDate) {
            filterStartDate = startDate
            createAdapter()
            onResume()
        }
    }

    /**
     * The first label is the period entry and the second is "all". When startDate is null, the
     * date computed from today goes unused.
     */
    private fun addTimePeriod(startDate:String?) {
        val localStartDate = if(startDate == null) {
            LocalDate.now()
        } else {
            LocalDate.parse(startDate)
        }
        val ctx = context
        val v = view
        if(v != null) {
            v.setFilterPeriods(arrayOf(
                if(startDate == null) {
                    ctx.getString(R.string.reports_filter_last_12_month)
                } else {
                    // U+202A (left-to-right embedding) keeps the dd/MM/yyyy date in left-to-right
                    // order inside right-to-left text.
                    ctx.getString(R.string.reports_filter_last_from_date, "\u202a${localStartDate.toString("dd/MM/yyyy")}")
                },
                ctx.getString(R.string.reports_filter_all)
            ))
        }
    }

    /**
     * The adapter gets this presenter as its data source, so pages come from getData with the
     * current filterStartDate.
     */
    override fun createAdapter(): EventsAdapter {
        adapter = EventsAdapter(this, object : EventsAdapter.EventsListener() {
            override fun onDeleteClick(report: AttendanceReport) {
                // The report is given the dashboard's organization before it is handed on, as is
                // done in the edit and approve callbacks too.
                report.opportunity?.organization = organizationStat.organization
                val dialog = LayoutInflater.from(context).inflate(R.layout.delete_event_dialog_layout, null)
                val alert = AppCompatDialog(context, R.style.DefaultAlertDialogStyle)
                alert.setContentView(dialog)
                alert.create()
                alert.applyCustomParams()
                // Confirm closes the dialog before starting the delete. Cancel only closes it.
                dialog.findViewById<ExtendedButton>(R.id.delete_comment_confirm_btn).setOnClickListener {
                    alert.cancel()
                    deleteEvent(report.id)
                }
                dialog.findViewById<ExtendedButton>(R.id.delete_comment_cancel_btn).setOnClickListener {
                    alert.cancel()
                }
                alert.show()
            }

            override fun onEditClick(report: AttendanceReport) {
                report.opportunity?.organization = organizationStat.organization
                val args = EditEventScheduleFragment.createExtras(report)
                showEditEventSchedule(args)
            }

            override fun onApproveClick(report: AttendanceReport) {
                report.opportunity?.organization = organizationStat.organization
                val args = ApproveEventFragment.createExtras(report)
                showApproveEventSchedule(args)
            }

            override fun onStartDataLoad(page: Int) {
                view?.showDataLoading()
            }

            override fun onSuccessDataLoad(count: Int, page: Int) {
                view?.hideDataLoading()
                // A count of 0 switches both the empty-list state and the empty view on.
                view?.setEmptyListState(count == 0)
                view?.showEmptyView(if(count != 0) false else true)
            }

            override fun onErrorDataLoad(t: Throwable, page: Int) {
                view?.hideDataLoading()
                Timber.e(t, "Error loading data in events adapter")
            }
        })
        return adapter
    }

    override fun getData(
        limit: Int,
        offset: Int
    ): Observable<out IPaginatedData<AttendanceReport>> {
        // The two null arguments are left unset. limit and offset come from the adapter's paging.
        return iReportInteractor.getUserReports(filterStartDate, null, organizationStat.organization.id, null, limit, offset)
    }

    fun showEditEventSchedule(params: Bundle) {
        router?.showEditEventSchedule(params)
    }

    fun showApproveEventSchedule(params: Bundle) {
        router?.showApproveEvent(params)
    }

    override fun onResume() {
        super.onResume()

        // Fetches stats for the current filter and stores them in the arguments so that showData
        // shows them. Errors show the throwable's text.
        addSubscription(iOrganizationInteractor.getOrganizationsStats(organizationStat.organization.id, filterStartDate)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ stat ->
                            arguments?.putParcelable("organization_stats", stat)
                            showData()
                view?.hideLoading()
                        }, { error ->
                            view?.hideLoading()
                            view?.showError(error.toString())
                        }))


    }

    /**
     * Delivered on the main thread. It re-renders from the stored arguments without fetching.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun orgReportEvent(eventReport: ReportStateChangedEvent) {
        showData()
    }

    fun deleteEvent(id:Int) {
        view?.showLoading()
        // The stats fetch runs only after the delete succeeds. A failure in either step reaches
        // the error branch.
        addSubscription(iReportInteractor.deleteReport(id).flatMap { iOrganizationInteractor.getOrganizationsStats(organizationStat.organization.id, filterStartDate) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ stat ->
                arguments?.putParcelable("organization_stats", stat)
                // Re-runs the full setup with the new stats, including the filter labels, the
                // approved-opportunity check and the click subscriptions.
                onViewCreated()
                view?.hideLoading()
                // Tells every registered subscriber, this presenter included while started, that
                // reports changed.
                RxBus.get().post(ReportStateChangedEvent())
            }, { error ->
                view?.hideLoading()
                view?.showError(error.toString())
            }))
    }

    override fun onStop() {
        RxBus.get().unregister(this)
        super.onStop()
    }

}
