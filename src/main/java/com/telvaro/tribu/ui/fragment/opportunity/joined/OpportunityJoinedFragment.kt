/*
 * Screen shown after joining an opportunity. It hands its close and add-to-calendar clicks to the
 * presenter as Observables. The presenter then changes the UI through showAddToCalendar and
 * setUserStatusFlow, and navigates through the router to home or the calendar screen. The
 * presenter is resolved lazily from Koin. Every view lookup goes through requireView, so these
 * methods work only while the fragment's view exists. createExtras builds the argument Bundle used
 * to open this screen.
 */
package com.telvaro.tribu.ui.fragment.opportunity.joined

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.opportunity.calendar.AddToCalendarOpportunityFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class OpportunityJoinedFragment : BaseFragment(), OpportunityJoinedFragmentView {
    override fun layoutId(): Int {
        return R.layout.opportunity_joined_fragemt_layout
    }

    /**
     * inject() resolves lazily on first access and then keeps that instance, so this fragment
     * holds one presenter even though the module declares it as a factory.
     */
    val mPresenter : IOpportunityJoinedFragmentPresenter by inject()

    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        // Only the class is checked at runtime; the generic arguments are erased, so any
        // BaseFragmentPresenter passes the cast.
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun onSetupWindowBehavior(): WindowBehavior? {
        return WindowBehavior.Builder()
                .windowNavigationBehavior(WindowNavigationBehaviour.colored(android.R.color.white, null))
                .windowBackground(android.R.color.white)
                .build()
    }

    override fun createRouter(): OpportunityJoinedFragmentRouter {
        // findNavController() runs when navigation is requested, not when the router is built, so
        // the fragment must still be attached to a NavHost at that moment.
        return object : OpportunityJoinedFragmentRouter{
            override fun backToHomeScreen() {
                findNavController().navigate(R.id.action_opportunityJoined_to_home)
            }

            /**
             * Sends the chosen model to the calendar screen in a Bundle built by that screen's own
             * createExtras.
             */
            override fun openAddToCalendar(it: BaseOpportunityModel) {
                findNavController().navigate(
                        R.id.action_opportunityJoined_to_addToCalendarOpportunityFragment,
                        AddToCalendarOpportunityFragment.createExtras(it, true)
                )
            }
        }
    }

    /**
     * Emits Unit for each click while subscribed, and needs the view to exist when called.
     */
    override fun backClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedButton>(R.id.opportunity_joined_close_btn)
                .clicks()
    }

    override fun addToCalendarClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedButton>(R.id.opportunity_joined_add_to_calendar_btn)
                .clicks()
    }

    /**
     * Only shows the button; nothing in this class hides it again.
     */
    override fun showAddToCalendar() {
        requireView().findViewById<ExtendedButton>(R.id.opportunity_joined_add_to_calendar_btn)
                .visibility = View.VISIBLE
    }

    override fun setUserStatusFlow(userStatus: UserStatus) {
        // Only PENDING changes anything: it reveals the subtitle and swaps in the pending title.
        // Any other status leaves the inflated layout as it is.
        when(userStatus){
            UserStatus.PENDING -> {
                requireView().findViewById<ExtendedTextView>(R.id.opportunity_joined_subtitle).visibility = View.VISIBLE
                requireView().findViewById<ExtendedTextView>(R.id.opportunity_joined_title).setText(R.string.opportunity_pending_title)
            }
            else -> {
                // no-op
            }
        }
    }

    companion object{

        fun createExtras(opportunity: BaseOpportunityModel, status: UserStatus?): Bundle{
            val bundle = Bundle()
            // status may be null, and then null is stored under this key; both keys must match
            // what the reading side looks up.
            bundle.putSerializable("USER_STATUS", status)
            bundle.putParcelable("opportunity", opportunity)
            return bundle
        }
    }

}
