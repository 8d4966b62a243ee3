/*
 * Presents a screen where the user picks a day and then a time for an opportunity, and exposes the
 * back and add clicks and the chosen strings to an injected presenter. Days and their times arrive
 * together as a map through setDaysAdapter, and choosing a day refills the time spinner from that
 * day's list. The time spinner's original background is kept from view creation so it can be put
 * back whenever more than one time is offered.
 */
package com.telvaro.tribu.ui.fragment.opportunity.calendar

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedSpinner
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class AddToCalendarOpportunityFragment : BaseFragment(), AddToCalendarOpportunityView {

    val mPresenter: IAddToCalendarOpportunityPresenter by inject()
    /**
     * Holds the layout's own time-spinner background, because the day listener clears it for
     * single-option lists and must restore it later.
     */
    private var defaultSpinnerBackground: Drawable? = null

    companion object {
        /**
         * Packs the opportunity under "OPPORTUNITY" and the flag under "FROM_JOINED"; fromJoined
         * is false unless given.
         */
        fun createExtras(opportunity: BaseOpportunityModel, fromJoined: Boolean = false): Bundle {
            val extra = Bundle()
            extra.putParcelable("OPPORTUNITY", opportunity)
            extra.putBoolean("FROM_JOINED", fromJoined)
            return extra
        }
    }

    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun layoutId(): Int = com.telvaro.general.R.layout.fragment_add_to_calendar_opportunity_layout

    override fun createRouter(): Any = object : AddToCalendarOpportunityRouter {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read before super runs so the value stored is the background from the layout, before any
        // day selection can clear it.
        defaultSpinnerBackground =
            requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_time_spinner).background
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onBackClick(): Observable<Unit> =
        requireView().findViewById<AppCompatImageView>(R.id.back_btn)
            .clicks()

    override fun onAddClick(): Observable<Unit> =
        requireView().findViewById<ExtendedButton>(R.id.add_to_calendar_button)
            .clicks()

    override fun getSelectedDay(): String =
        requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_day_spinner).selectedItem.toString()

    override fun getSelectedTime(): String =
        requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_time_spinner).selectedItem.toString()

    override fun setDaysAdapter(days: Map<String, List<String>>?) {
        // Keys are kept in the map's iteration order, matching the spinner's item order, so a
        // selected position indexes straight into this list.
        val daysKeys = days?.map { it.key }?.toMutableList() ?: mutableListOf()
        requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_day_spinner).adapter =
            ArrayAdapter(
                requireContext(),
                com.telvaro.general.R.layout.add_to_calendar_spinner_item,
                days?.map { it.key }?.toMutableList() ?: mutableListOf()
            )
        // Android spinners also report their initial selection, so the time spinner is filled for
        // the first day without a tap; e.g. {"Mon": ["9:00","10:00"], "Tue": ["11:00"]} at
        // position 1 looks up "Tue" and yields one time.
        requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_day_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_time_spinner).adapter =
                        ArrayAdapter(
                            requireContext(),
                            com.telvaro.general.R.layout.add_to_calendar_spinner_item,
                            days?.get(daysKeys[position]) ?: mutableListOf()
                        )

                    // A single time option leaves nothing to choose, so the spinner is locked and drawn without its background
                    requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_time_spinner).isEnabled =
                        requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_time_spinner).adapter.count != 1
                    // Follows the enabled state just set, so the "Tue" case above shows no
                    // background and "Mon" gets the saved one back.
                    requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_time_spinner).background =
                        if (requireView().findViewById<ExtendedSpinner>(R.id.add_to_calendar_time_spinner).isEnabled) {
                            defaultSpinnerBackground
                        } else {
                            null
                        }

                }

                // Leaves the time spinner with whatever list it last held.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
