/*
 * Shows a paged list of attendance reports with delete, edit and approve actions and an add
 * button, handing decisions to an injected presenter. createRouter supplies navigation callbacks,
 * each aimed at a destination inside event_graph. The adapter receives both the presenter and a
 * listener that turns delete clicks into a confirmation dialog, edit and approve clicks into
 * argument bundles for the presenter, and load callbacks into loading and empty-list states.
 * setupAdapter has to run before reset can reach an adapter.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.util.changeNodeDestination
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.adapter.EventsAdapter
import com.telvaro.tribu.ui.fragment.home.profile.events.approve.ApproveEventFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.edit.EditEventScheduleFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.toggle
import io.reactivex.Observable
import org.koin.android.ext.android.inject
import timber.log.Timber

class EventsFragment : BaseFragment(), EventsFragmentView {

    /**
     * Resolved on first access, so each fragment instance keeps a single presenter from
     * EventsFragmentModule's factory.
     */
    val mPresenter: IEventsFragmentPresenter by inject()

    /**
     * Generics are erased at runtime, so this cast checks only that mPresenter is a
     * NestedFragmentPresenter; any other class throws ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>
    }

    /**
     * Each route first calls changeNodeDestination with event_graph and the target destination,
     * then navigates from homeFragment on the controller that it returns.
     */
    override fun createRouter(): Any {
        return object : EventsFragmentRouter {
            override fun showAddEventSelectVo() {
                val controller = changeNodeDestination(findNavController(), R.id.event_graph, R.id.addEventSelectVoFragment)
                controller.navigate(R.id.action_homeFragment_to_addEventSelectVoFragment)
            }

            override fun showEditEventSchedule(args: Bundle) {
                val controller = changeNodeDestination(findNavController(), R.id.event_graph, R.id.editEventScheduleFragment)
                controller.navigate(R.id.action_homeFragment_to_editEventScheduleFragment, args)
            }

            override fun showApproveEvent(args: Bundle) {
                val controller = changeNodeDestination(findNavController(), R.id.event_graph, R.id.eventApproveFragment)
                controller.navigate(R.id.action_homeFragment_to_eventApproveFragment, args)
            }
        }
    }

    /**
     * requireView throws IllegalStateException if this runs before the view exists or after it is
     * destroyed.
     */
    override fun onAddEventClick(): Observable<Unit> {
        return requireView().findViewById<FrameLayout>(R.id.add_event_button).clicks()
    }

    /**
     * Builds a new adapter on every call rather than reusing an earlier one.
     */
    override fun setupAdapter() {
        val mRecyclerEvents = requireView().findViewById<RecyclerView>(R.id.events_recycler)

        mRecyclerEvents.layoutManager = NpaLinearLayoutManager(requireContext())
        // Drops the scroll listener left by an earlier call, so only the listener tied to the
        // current adapter remains.
        mRecyclerEvents.clearOnScrollListeners()
        val adapter = createAdapter()
        mRecyclerEvents.addOnScrollListener(
            OnListEndReachedListener(
                adapter
            )
        )
        mRecyclerEvents.adapter = adapter
    }

    private fun createAdapter(): EventsAdapter {
        return EventsAdapter(
            mPresenter,
            object : EventsAdapter.EventsListener() {
                override fun onDeleteClick(report: AttendanceReport) {
                    // With a null parent, layout params from the layout root are not applied.
                    val dialogView = LayoutInflater.from(requireContext()).inflate(
                        R.layout.delete_event_dialog_layout,
                        null
                    )

                    val dialog = AppCompatDialog(
                        requireContext(),
                        R.style.DefaultAlertDialogStyle
                    )
                    dialog.setContentView(dialogView)
                    // The dialog is created before applyCustomParams runs and before show is
                    // called.
                    dialog.create()
                    dialog.applyCustomParams()
                    val confirm = dialogView.findViewById<ExtendedButton>(R.id.delete_comment_confirm_btn)
                    // The dialog closes before the delete request, so it is closed whatever the
                    // outcome of deleteEvent.
                    confirm.setOnClickListener {
                        dialog.cancel()
                        mPresenter.deleteEvent(report.id)
                    }
                    val cancel = dialogView.findViewById<ExtendedButton>(R.id.delete_comment_cancel_btn)
                    cancel.setOnClickListener {
                        dialog.cancel()
                    }
                    dialog.show()
                }

                override fun onEditClick(report: AttendanceReport) {
                    val extras = EditEventScheduleFragment.createExtras(report)
                    mPresenter.showEditEventSchedule(extras)
                }

                override fun onApproveClick(report: AttendanceReport) {
                    val extras = ApproveEventFragment.createExtras(report)
                    mPresenter.showApproveEventSchedule(extras)
                }

                override fun onStartDataLoad(page: Int) {
                    showDataLoading()
                }

                // The empty state depends only on dataCount; for example, a count of 0 passes true
                // to setEmptyListState, and page is not consulted.
                override fun onSuccessDataLoad(dataCount: Int, page: Int) {
                    hideDataLoading()
                    setEmptyListState(dataCount == 0)
                }

                // The loading indicator is hidden and the error logged, but the empty-list state
                // stays as it was.
                override fun onErrorDataLoad(throwable: Throwable, page: Int) {
                    hideDataLoading()
                    Timber.e(throwable, "Error loading data in events adapter")
                }
            }
        )
    }

    /**
     * The two views receive opposite flags. Because it uses view?, this does nothing once the view
     * is gone.
     */
    fun setEmptyListState(isEmpty: Boolean) {
        view?.findViewById<RecyclerView>(R.id.events_recycler)?.toggle(!isEmpty)
        view?.findViewById<ExtendedTextView>(R.id.text_no_events)?.toggle(isEmpty)
    }

    override fun showAddEventButton(isShow: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.add_event_button).toggle(isShow)
    }

    /**
     * Any exception is swallowed, so if there is no view, or the adapter is null or not an
     * EventsAdapter because setupAdapter has not run, reset does nothing.
     */
    override fun reset() {
        try {
            val mRecyclerEvents = requireView().findViewById<RecyclerView>(R.id.events_recycler)
            val adapter = mRecyclerEvents.adapter as EventsAdapter
            adapter.reset()
        } catch (e: Exception) {
        }
    }

    override fun layoutId(): Int {
        return R.layout.events_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
