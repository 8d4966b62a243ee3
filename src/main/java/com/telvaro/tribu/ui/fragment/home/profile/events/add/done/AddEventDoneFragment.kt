/*
 * Shows the screen that follows adding an event and offers two choices: leave now, or ask a
 * manager for approval. Button taps are exposed as observables that the injected presenter
 * subscribes to. The presenter then calls the router that this fragment builds, and the router
 * performs the navigation. Only the router's approval route carries the event's attendance report
 * onward.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.done

import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.approve.ApproveEventFragment
import io.reactivex.Observable
import kotlin.Unit
import kotlinx.android.synthetic.main.add_event_done_fragment_layout.*
import org.koin.android.ext.android.inject

class AddEventDoneFragment : BaseFragment(), AddEventDoneFragmentView {

    companion object

    val mPresenter: IAddEventDoneFragmentPresenter by inject()

    /**
     * The cast only widens the generic types for the base class and is unchecked, so it relies on
     * the injected presenter actually being a NestedFragmentPresenter.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter() = object : AddEventDoneFragmentRouter {
        override fun close() {
            // Return to the organization selection if it is on the back stack, otherwise leave the event flow
            if (!findNavController().popBackStack(R.id.organizationsSelectFragment, true)) {
                findNavController().popBackStack(R.id.event_graph, true)
            }
        }

        override fun showManagerApproval(report: AttendanceReport) {
            // Popping up to homeFragment without removing it means Back from the approval screen
            // lands on home, not on this screen.
            findNavController().navigate(
                R.id.action_addEventDoneFragment_to_eventApproveFragment,
                ApproveEventFragment.createExtras(report),
                NavOptions
                    .Builder()
                    .setPopUpTo(R.id.homeFragment, false)
                    .build()
            )
        }
    }

    /**
     * Each tap emits one Unit; the synthetic view lookup needs the layout to already exist when
     * this is called.
     */
    override fun onLaterClick(): Observable<Unit> =
        add_event_done_button_later.clicks()

    override fun onManagerApprovalClick(): Observable<Unit> =
        add_event_done_button_add_manager.clicks()

    override fun layoutId(): Int = R.layout.add_event_done_fragment_layout

}
