/*
 * Final screen for adding or editing an attendance event: it shows the chosen opportunity,
 * organization, date, time and duration, and takes free text. The injected presenter drives this
 * screen through the view interface: clicks and text edits go out as Rx observables, and values
 * come back in through the setter methods. Navigation goes through the router created here, which
 * saves and closes in the same way. createExtras builds the argument bundle for this screen; of
 * its keys, the fragment itself reads only IS_UPDATE.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.text

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.navigation.fragment.findNavController

import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.base.view.BaseFragment

import io.reactivex.Observable

import java.util.Date

import kotlinx.android.synthetic.main.add_event_text_fragment_layout.*

import org.joda.time.LocalDate
import org.koin.android.ext.android.inject

class AddEventTextFragment : BaseFragment(), AddEventTextFragmentView {
    /**
     * The presenter is resolved lazily from Koin the first time it is accessed.
     */
    val mPresenter by inject<IAddEventTextFragmentPresenter>()

    override fun getPresenter() = mPresenter as NestedFragmentPresenter<BaseFragmentView, Any>

    override fun layoutId() = R.layout.add_event_text_fragment_layout

    override fun createRouter() = object : AddEventTextFragmentRouter {
        // Return to the organization selection if it is on the back stack, otherwise leave the whole event flow
        override fun close() {
            // With inclusive set to true, the organization selection destination is popped as
            // well; popBackStack returns false when it is not on the back stack.
            if (!findNavController().popBackStack(R.id.organizationsSelectFragment, true)) {
                findNavController().popBackStack(R.id.event_graph, true)
            }
        }

        // Shows a short confirmation toast, then leaves through the same back stack logic as
        // close.
        override fun showDoneScreen(report: AttendanceReport?) {
            Toast.makeText(
                requireActivity(),
                R.string.event_saved_popup_message,
                Toast.LENGTH_SHORT
            ).show()
            close()
        }
    }

    override fun onCloseClick(): Observable<Unit> =
        back_btn.clicks()

    override fun onSaveClick(): Observable<Unit> =
        add_event_text_fragment_save.clicks()

    @SuppressLint("SetTextI18n")
    override fun onFreeTextChanges(): Observable<String> =
        add_event_text.textChanges().map {
            it.toString()
        }

    override fun setUpInfo(opportunity: String, icon: String, date: String, time: String) {
        vo_title.text = opportunity
        vo_icon.setUrl(icon, false)
        add_event_text_date.text = date
        add_event_text_time.text = time
    }

    @SuppressLint("SetTextI18n")
    override fun setUpDurationPlural(hours: Int, hoursId: Int) {
        // hours both chooses the plural form and fills in its format argument; for example, hours
        // = 2 picks the "other" form with 2 put in.
        add_event_text_duration.text = "${
            resources.getQuantityString(
                hoursId, hours, hours
            )
        }".toString()
    }

    override fun setUpMinutesDurationPlural(minutes: Int, minuteId: Int) {
        // Here the number is added by hand, and the plural string gets no format arguments; for
        // example, minutes = 5 gives "5 " followed by the form chosen for 5.
        add_event_text_duration.text = "$minutes ${
            resources.getQuantityString(
                minuteId, minutes
            )
        }".toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the arguments are missing, the result is null, and a missing key gives false; only
        // an explicit true switches the title to the edit text.
        val isUpdate = arguments?.getBoolean("IS_UPDATE")

        if (isUpdate == true)
            screen_title.setText(R.string.edit_event_title)
    }

    override fun showTextError() {
        add_event_text.showError(false)
    }

    override fun hideTextError() {
        add_event_text.clearState()
    }

    override fun setText(text: String?) {
        add_event_text.setText(text)
    }

    override fun setOrganization(organization: SimpleOrganization) {

        // Unlike the list row, this screen passes the organization image through addTypeToUrl with
        // 0 before loading it.
        vo_org_icon.setUrl(ImageUrlProcessor.addTypeToUrl(organization.image, 0), false)
        vo_org.text = organization.name
    }

    companion object {
        /**
         * The key strings must match the ones the reader of this bundle uses. reportId defaults to
         * 0 and text defaults to null for a new event.
         */
        fun  createExtras(
            opportunity: SimpleOpportunity,
            date: LocalDate,
            timeStart: Date,
            timeEnd: Date,
            isUpdate: Boolean,
            reportId: Int = 0,
            text: String? = null
        ): Bundle {
            return Bundle().apply {
                putParcelable("OPPORTUNITY", opportunity)
                putSerializable("DATE", date)
                putSerializable("TIME_START", timeStart)
                putSerializable("TIME_END", timeEnd)
                putBoolean("IS_UPDATE", isUpdate)
                putInt("REPORT_ID", reportId)
                putString("TEXT", text)
            }
        }
    }
}
