/*
 * Renders one organization's dashboard screen. It shows a header with name, avatar and joined
 * count, an hours chart with required, approved and pending figures, a period filter spinner and a
 * paged reports list. The fragment is a passive view: the Koin-injected presenter pushes data
 * through the DashboardFragmentView methods and receives user actions through the click
 * Observables, the spinner callback and the list end listener. Navigation into the event graph
 * goes through the router. Some methods hide sections and never show them again, and showEmptyView
 * leaves those sections hidden, so the order of calls decides what stays visible.
 */
package com.telvaro.tribu.ui.fragment.dashboard.info

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.SimpleItemAnimator

import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.OrganizationStat
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.changeNodeDestination
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.AddEventVoFragment
import com.telvaro.tribu.ui.view.toggle
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener

import kotlinx.android.synthetic.main.dashboard_fragment_layout.*

import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

import org.koin.android.ext.android.inject

class DashboardFragment : BaseFragment(), DashboardFragmentView {

    companion object {

        /**
         * Any fragment that reads these arguments must use the same two keys,
         * "organization_settings" and "organization_stats".
         */
        fun createBundle(
            organizationSettings: OrganizationSettings,
            organizationStat: OrganizationStat
        ): Bundle {
            val bundle = Bundle()
            bundle.apply {
                putParcelable("organization_settings", organizationSettings)
                putParcelable("organization_stats", organizationStat)
            }
            return bundle
        }
    }


    override fun layoutId() = R.layout.dashboard_fragment_layout

    override fun showReportButton(show: Boolean) {

    }

    /**
     * Each call replaces both the listener and the adapter. The presenter is told about a
     * selection with the flag that was in force before any flip. After a flip the new listener
     * carries the toggled flag, so a later pick at position 1 flips the order back.
     */
    override fun setFilterPeriods(periods: Array<String>, reversed: Boolean) {
        dashboard_filter_spinner.apply {
            isEnabled = true
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    mPresenter.onTimeFilterSelected(position, reversed)
                    // Picking the second entry flips the order of the periods
                    if (position == 1)
                        setFilterPeriods(periods.reversedArray(), !reversed)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
            adapter = ArrayAdapter<String>(
                requireContext(),
                R.layout.add_to_calendar_spinner_item,
                periods
            )
        }
    }

    /**
     * This property is lazy, so the presenter is resolved from Koin on first access, not when the
     * fragment is constructed.
     */
    val mPresenter: IDashboardFragmentPresenter by inject()

    /**
     * The cast is unchecked and only erases the generic types, so a wrong presenter type shows up
     * when it is used, not at this line.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    /**
     * The three routes call changeNodeDestination on event_graph with different target ids. After
     * that they all navigate with the same action id, and they differ only in that target id and
     * in the arguments they pass.
     */
    override fun createRouter() = object : DashboardFragmentRouter {
        override fun showAddEventSelectVo(simpleOrganization: SimpleOrganization) {
            findNavController().changeNodeDestination(
                R.id.event_graph,
                R.id.addEventSelectVoFragment
            ).navigate(
                R.id.action_dashboardFragment_to_addEventSelectVoFragment,
                AddEventVoFragment.createExtras(simpleOrganization)
            )
        }

        override fun showEditEventSchedule(bundle: Bundle?) {
            findNavController().changeNodeDestination(
                R.id.event_graph,
                R.id.editEventScheduleFragment
            ).navigate(
                R.id.action_dashboardFragment_to_addEventSelectVoFragment,
                bundle
            )
        }


        override fun showApproveEvent(bundle: Bundle?) {
            findNavController().changeNodeDestination(
                R.id.event_graph,
                R.id.eventApproveFragment
            ).navigate(
                R.id.action_dashboardFragment_to_addEventSelectVoFragment, bundle
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turning off change animations with a zero duration makes an updated row rebind in place
        // without the default cross-fade.
        dashboard_reports_list.itemAnimator.apply {
            if (this is SimpleItemAnimator) {
                supportsChangeAnimations = false
                changeDuration = 0
            }
        }
    }

    override fun onBackClick() = back_btn.clicks()

    override fun onReportClick() = dashboard_report_button.clicks()


    /**
     * A null status is treated like any status other than JOINED, so it shows the
     * left-organization container instead of the chart.
     */
    override fun showOrganizationInfo(
        organization: SimpleOrganization,
        count: Int,
        status: UserStatus?
    ) {
        setOrgName(organization.name)
        dashboard_avatar.setUrl(
            ImageUrlProcessor.addTypeToUrl(organization.image, 0),
            false
        )
        dashboard_subtitle.apply {
            text = resources.getQuantityString(
                R.plurals.user_achievements_joined_opportunities_label,
                count,
                count
            )
            // The subtitle is hidden for a zero count but never set back to VISIBLE here, so a
            // later non-zero count still leaves it hidden.
            if (count == 0)
                visibility = View.GONE
        }

        if (status != UserStatus.JOINED) {
            dashboard_chart_container.visibility = View.GONE
            dashboard_left_org_chart_container.visibility = View.VISIBLE
        } else {
            dashboard_chart_container.visibility = View.VISIBLE
            dashboard_left_org_chart_container.visibility = View.GONE
        }
    }


    fun setOrgName(name: String) {
        dashboard_title.text = name
    }

    /**
     * The chart receives the values in pending, approved, required order, which is not the order
     * of this method's parameters.
     */
    override fun setChartData(
        requiredHours: Float,
        approvedHours: Float,
        pendingHours: Float
    ) {
        dashboard_chart_view.setData(
            pendingHours,
            approvedHours,
            requiredHours,
            false
        )
        // When all three values are zero the whole container is hidden, and nothing in this class
        // shows it again.
        if (requiredHours == 0f && approvedHours == 0f && pendingHours == 0f)
            dashboard_container.visibility = View.GONE
    }

    override fun setRequiredHours(hours: Float) {
        // Any value below 1, including 0 or a negative value, is shown as 0.5. Otherwise the value
        // is truncated, for example 7.9 gives 7. A value of exactly 0 also hides the row, so its
        // text is never seen.
        val count = if (hours < 1) 0.5 else hours.toInt()
        dashboard_required_hours.text =
            "${getString(R.string.dashboard_required_hours)}: $count"
        dashboard_required_view.visibility = if (hours == 0f) View.GONE else View.VISIBLE
    }

    override fun setApprovedHours(hours: Float) {
        // Only values strictly between 0 and 1 become 0.5. For example, 0.4 gives 0.5, 0 gives 0
        // and 3.6 gives 3. The same count also fills the left-organization label.
        val count = if (hours < 1 && hours > 0) 0.5 else hours.toInt()
        dashboard_approved_hours.text =
            "${getString(R.string.dashboard_approved_hours)}: $count"
        dashboard_approved_view.visibility = if (hours == 0f) View.GONE else View.VISIBLE
        dashboard_approved_hours_left_org.text = "$count"
    }

    override fun setPendingHours(hours: Float) {
        // This uses the same rounding as approved hours: 0.2 gives 0.5, 0 gives 0 and 2.9 gives 2.
        val count = if (hours < 1 && hours > 0) 0.5 else hours.toInt()
        dashboard_pending_hours.text =
            "${getString(R.string.dashboard_pending_hours)}:  $count"
        dashboard_pending_view.visibility = if (hours == 0f) View.GONE else View.VISIBLE
        dashboard_pending_hours_left_org.text = "$count"
    }

    override fun showReportsDone(show: Boolean) {
        if (show) {
            // Confetti streams from a band 50 px above the view that extends 50 px past each side,
            // at 300 particles per second for 3 seconds. Each particle lives for 2 seconds.
            konfetti.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square, Shape.Circle)
                .addSizes(Size(12))
                .setPosition(
                    -50f, konfetti.width + 50f,
                    -50f, -50f
                )
                .streamFor(300, 3000L)

            // The done view appears 500 ms after the confetti starts. The safe call skips the
            // toggle when the view lookup returns null, for example after the view has been
            // destroyed.
            dashboard_chart_view.postDelayed({
                dashboard_report_done_view?.toggle(true)
            }, 500)
        } else
            showDoneView()

    }

    override fun showEmptyView(empty: Boolean) {
        dashboard_report_empty_view.visibility = if (empty) View.VISIBLE else View.GONE
        dashboard_avatar.visibility = if (!empty) View.VISIBLE else View.GONE
        // The container and subtitle are updated only if they are not already GONE. Sections
        // hidden by setChartData or by a zero count therefore stay hidden when empty is false.
        if (dashboard_container.visibility != View.GONE)
            dashboard_container.visibility = if (!empty) View.VISIBLE else View.GONE

        if (dashboard_subtitle.visibility != View.GONE)
            dashboard_subtitle.visibility = if (!empty) View.VISIBLE else View.GONE
        dashboard_title.visibility = if (!empty) View.VISIBLE else View.GONE
        dashboard_reports_list.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun showDoneView() {
        dashboard_report_view.visibility = View.GONE
        dashboard_report_done_view.visibility = View.VISIBLE
    }


    /**
     * Old scroll listeners are cleared first, so calling this again does not stack end-reached
     * listeners. A listener is added only when the presenter returns an adapter, and a null
     * adapter is still set, which empties the list.
     */
    override fun setupAdapter() {
        dashboard_reports_list.apply {
            layoutManager = NpaLinearLayoutManager(requireContext())
            clearOnScrollListeners()
            val adapter = mPresenter.createAdapter()
            adapter?.let {
                addOnScrollListener(OnListEndReachedListener(adapter))
            }
            setAdapter(adapter)
        }
    }

    /**
     * isOpp is passed to the no-events text and its negation to the list, so exactly one of the
     * two is requested on.
     */
    override fun setEmptyListState(isOpp: Boolean) {
        events_recycler?.toggle(!isOpp)
        text_no_events?.toggle(isOpp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
