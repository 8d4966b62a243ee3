/*
 * Defines the contract between the dashboard presenter and its screen. It contains display
 * commands that push organization info, hours, chart data and list state, and two Observables
 * through which the presenter receives back and report clicks.
 */
package com.telvaro.tribu.ui.fragment.dashboard.info

import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView

import io.reactivex.Observable

interface DashboardFragmentView : BaseFragmentView {
    fun showOrganizationInfo(organization: SimpleOrganization, count: Int, status: UserStatus?)
    /**
     * The default false means the periods start in the order given. The view toggles this flag
     * itself when the order flips.
     */
    fun setFilterPeriods(periods: Array<String>, reversed: Boolean = false)
    fun setChartData(requiredHours: Float, approvedHours: Float, pendingHours: Float)
    fun setRequiredHours(hours: Float)
    fun setApprovedHours(hours: Float)
    fun setPendingHours(hours: Float)
    fun showReportsDone(show: Boolean)
    fun showEmptyView(show: Boolean)
    fun setupAdapter()
    fun showReportButton(show: Boolean)
    fun setEmptyListState(isOpp: Boolean)

    /**
     * Each emission is one click. The implementation builds a new Observable on every call, so the
     * presenter should subscribe once.
     */
    fun onBackClick(): Observable<Unit>
    fun onReportClick(): Observable<Unit>
}
