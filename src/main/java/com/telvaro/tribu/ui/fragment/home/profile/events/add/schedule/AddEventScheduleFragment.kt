/*
 * Screen for picking the date and time of a new event. It builds on the shared schedule screen and
 * is driven by an injected presenter. The presenter calls back into the router created here in one
 * of two ways. It either opens the free-text step with the opportunity, date and times, or it
 * shows a saved toast and leaves the flow. The presenter also sets the save button's label,
 * depending on whether another step follows.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.telvaro.general.R
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.ui.fragment.home.profile.events.add.text.AddEventTextFragment
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import org.joda.time.LocalDate
import org.koin.android.ext.android.inject
import java.util.Date

class AddEventScheduleFragment : EventScheduleFragment(), AddEventScheduleFragmentView {
    override val mPresenter: IAddEventScheduleFragmentPresenter by inject()

    override fun createRouter() = object : AddEventScheduleFragmentRouter {
        override fun showFreeTextStep(opportunity: SimpleOpportunity, date: LocalDate, timeStart: Date, timeEnd: Date, graphicId: Int, graphicDescription: String?) {
            val bundle = AddEventTextFragment.createExtras(opportunity, date, timeStart, timeEnd, false)
            findNavController().navigate(R.id.action_addEventScheduleFragment_to_addEventTextFragment, bundle)
        }

        override fun showDoneScreen(report: AttendanceReport?) {
            Toast.makeText(requireActivity(), R.string.event_saved_popup_message, Toast.LENGTH_SHORT).show()
            close()
        }

        @SuppressLint("RestrictedApi")
        fun close() {
            // popBackStack returns false when organizationsSelectFragment is not on the back
            // stack; only then is the whole event_graph popped inclusively instead.
            if (findNavController().popBackStack(R.id.organizationsSelectFragment, true).not()) {
                findNavController().popBackStack(R.id.event_graph, true)
            }
        }

    }

    override fun setNextButton(isNext: Boolean) {
        // The button id comes from the app module's R, while both labels come from the general
        // module's R.
        requireView().findViewById<ExtendedButton>(com.telvaro.tribu.R.id.schedule_event_fragment_save)
                .setText(if (isNext) R.string.add_event_next else R.string.add_event_schedule_save)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The OPPORTUNITY key must match the one AddEventScheduleFragmentPresenter.setupArguments
         * reads back.
         */
        fun createExtras(opportunity: SimpleOpportunity): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("OPPORTUNITY", opportunity)
            return bundle
        }
    }
}
