/*
 * Edit variant of the schedule screen. Koin injects its presenter. Its router either opens the
 * free-text step or, once the event is saved, shows a toast and leaves the flow. The title is
 * switched to the edit string after the base view is set up.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.edit

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.telvaro.general.R
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.ui.fragment.home.profile.events.add.text.AddEventTextFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentRouter

import java.util.Date

import kotlinx.android.synthetic.main.event_schedule_fragment_layout.*

import org.joda.time.LocalDate
import org.koin.android.ext.android.inject

class EditEventScheduleFragment : EventScheduleFragment() {
    override val mPresenter: IEditEventScheduleFragmentPresenter by inject()

    override fun createRouter(): Any = object : EventScheduleFragmentRouter {
        override fun showFreeTextStep(
                opportunity: SimpleOpportunity,
                date: LocalDate,
                timeStart: Date,
                timeEnd: Date,
                rollingOver: Int,
                eventId: String?
        ) {
            // rollingOver is forwarded as reportId and eventId as text, with isUpdate set to true,
            // so the text step gets the existing report's values.
            val args = AddEventTextFragment.createExtras(
                    opportunity,
                    date,
                    timeStart,
                    timeEnd,
                    isUpdate = true,
                    reportId = rollingOver,
                    text = eventId
            )

            findNavController().navigate(R.id.action_editEventScheduleFragment_addEventTextFragment,
                    args)
        }

        override fun showDoneScreen(attendanceReport: AttendanceReport?) {
            Toast.makeText(requireActivity(), R.string.event_saved_popup_message,
                    Toast.LENGTH_SHORT)
                    .show()

            close()
        }

        fun close() {
            // popBackStack returns false when organizationsSelectFragment is not on the back
            // stack. In that case the whole event_graph is popped inclusively instead.
            if (!findNavController().popBackStack(R.id.organizationsSelectFragment, true)) {
                findNavController().popBackStack(R.id.event_graph, true)
            }
        }
    }

    /**
     * Left empty, so the presenter's next-button toggling has no effect on this screen.
     */
    override fun setNextButton(enabled: Boolean) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        screen_title.setText(R.string.edit_event_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Wraps the report to be edited under the "REPORT" key. Whatever reads these arguments
         * must use the same key.
         */
        fun createExtras(report: AttendanceReport): Bundle =
                Bundle().apply { putParcelable("REPORT", report) }
    }
}
