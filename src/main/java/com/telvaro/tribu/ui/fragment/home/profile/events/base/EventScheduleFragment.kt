/*
 * Shared date-and-time step for scheduling an event, driven by an IEventScheduleFragmentPresenter
 * that each subclass supplies. User input reaches the presenter as RxBinding click Observables for
 * close, date, both times and save. The presenter answers through the setters and show/hide
 * methods, which write into the synthetic layout views. Each date or time setter marks its field
 * correct. showTimeError flags both time fields and shows the message, and hideTimeError undoes
 * this field by field. getPresenter hands the same presenter instance to the base class.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.base

import android.view.View

import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior

import io.reactivex.Observable

import kotlinx.android.synthetic.main.event_schedule_fragment_layout.*

abstract class EventScheduleFragment : BaseFragment(), EventScheduleFragmentView {

    override fun layoutId(): Int = R.layout.event_schedule_fragment_layout

    // Subclasses provide this, for example by Koin injection; both getPresenter and the view
    // callbacks rely on it.
    abstract val mPresenter: IEventScheduleFragmentPresenter

    // The runtime check only covers the class, so the implementation behind mPresenter must extend
    // NestedFragmentPresenter or a ClassCastException is thrown here.
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): NestedFragmentPresenter<BaseFragmentView, Any> =
            mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    // Synthetic view lookups need the inflated view, so these click streams can only be requested
    // after onCreateView.
    override fun onCloseClick(): Observable<Unit> = back_btn.clicks()

    override fun onDateClick(): Observable<Unit> = schedule_event_fragment_date.clicks()

    override fun onTimeStartClick(): Observable<Unit> = schedule_event_fragment_time_start.clicks()

    override fun onTimeEndClick(): Observable<Unit> = schedule_event_fragment_time_end.clicks()

    override fun onSaveClick(): Observable<Unit> = schedule_event_fragment_save.clicks()

    override fun onSetupWindowBehavior(): WindowBehavior = WindowBehavior.Builder()
            .adjustSoftInput(3)
            .build()

    override fun setOrganization(organization: SimpleOrganization) {
        vo_org_icon.setUrl(ImageUrlProcessor.addTypeToUrl(organization.image, 0), false)
        vo_org.text = organization.name
    }

    override fun setUpOpportunity(name: String, icon: String) {
        vo_title.text = name
        vo_icon.setUrl(icon, false)
    }

    override fun setDate(date: String) {
        schedule_event_fragment_date.text = date
        schedule_event_fragment_date.showCorrect(true)
    }

    override fun setTimeStart(time: String) {
        schedule_event_fragment_time_start.text = time
        schedule_event_fragment_time_start.showCorrect(true)
    }

    override fun setTimeEnd(time: String) {
        schedule_event_fragment_time_end.text = time
        schedule_event_fragment_time_end.showCorrect(true)
    }

    override fun showSaveButton() {
        schedule_event_fragment_save.visibility = View.VISIBLE
    }

    // message is a string resource id, resolved with getString.
    override fun showTimeError(message: Int) {
        schedule_event_fragment_time_start.showError(true)
        schedule_event_fragment_time_end.showError(true)

        schedule_event_fragment_error.visibility = View.VISIBLE
        schedule_event_fragment_error.text = getString(message)
    }

    // GONE in hideRollingOverError frees the layout space, which VISIBLE restores here.
    override fun showRollingOver() { schedule_event_fragment_info_layout.visibility = View.VISIBLE }

    override fun hideRollingOverError() {
        schedule_event_fragment_info_layout.visibility = View.GONE
    }

    override fun hideTimeError() {
        hideTimeError(schedule_event_fragment_time_start)
        hideTimeError(schedule_event_fragment_time_end)
        schedule_event_fragment_error.visibility = View.GONE
    }

    // Only fields that hold text return to the correct state; blank ones are cleared. For example,
    // start "10:00" with an empty end gives start correct and end cleared.
    private fun hideTimeError(view: ExtendedTextView) {
        if (view.text.isNotBlank())
            view.showCorrect(true)
        else
            view.clearState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
