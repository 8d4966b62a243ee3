/*
 * Shows the screen that follows joining an organization and lets an injected presenter drive it.
 * The presenter listens to the close and next click streams, can swap the close button for a next
 * button, and acts through the router object this fragment creates. That router offers three
 * exits: back to the home feed, on to the opportunity info graph in join mode, or to the
 * private-opportunity error status screen. A bundle holding a "redirect_to_opportunity" flag can
 * be built for the navigation that opens this screen.
 */
package com.telvaro.tribu.ui.fragment.organization.success

import android.os.Bundle
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter
import com.telvaro.tribu.ui.fragment.opportunity.status.JoinOpportunityErrorStatusFragment
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import kotlinx.android.synthetic.main.join_organization_success_fragment_layout.*
import org.koin.android.ext.android.inject

class JoinOrganizationSuccessFragment
    : BaseFragment(), JoinOrganizationSuccessFragmentView {
    // Hands the base fragment the injected presenter cast to the generic base presenter type;
    // reading it triggers the lazy injection.
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as
                BaseFragmentPresenter<BaseFragmentView, Any>
    }

    // Paints both the navigation bar and the window background white.
    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(
                WindowNavigationBehaviour.colored(
                    android.R.color.white, null
                )
            )
            .windowBackground(android.R.color.white)
            .build()
    }

    // Resolved lazily from Koin on first access, so a new presenter factory instance is bound per
    // fragment.
    val mPresenter: IJoinOrganizationSuccessFragmentPresenter by inject()

    override fun createRouter(): Any {
        return object : JoinOrganizationSuccessFragmentRouter {
            override fun showNewsFeed() {
                // Non-inclusive pop keeps homeFragment and drops every destination above it, this
                // screen included.
                findNavController().popBackStack(R.id.homeFragment, false)
            }

            override fun showOpportunityPage(opportunity: OpportunityInfoModel) {
                // Popping up to homeFragment first means back from the opportunity page lands on
                // home, not on this success screen.
                findNavController().navigate(
                    R.id.action_joinOrganizationSuccessFragment_to_opportunityInfoGraph,
                    OpportunityInfoFragment.createExtras(
                        opportunity,
                        OpportunityInfoFragmentPresenter.OpportunityInfoAction.JOIN
                    ),
                    NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build()
                )
            }

            override fun showPrivateOpportunityStatusScreen(errorStatus: PrivateOpportunityJoinErrorStatus) {
                // No pop options here, so back from the error status screen returns to this
                // screen.
                findNavController().navigate(
                    R.id.action_joinOrganizationSuccessFragment_to_joinOpportunityErrorStatus,
                    JoinOpportunityErrorStatusFragment.createExtras(errorStatus)
                )
            }
        }
    }

    // Next replaces close; they are not shown together after this call.
    override fun showNextButton() {
        organization_success_status_next_btn.visibility = View.VISIBLE
        organization_success_status_close_btn.visibility = View.GONE
    }

    override fun onCloseClick(): Observable<Unit> {
        // Emits one Unit per tap on the close button for the presenter to subscribe to.
        return organization_success_status_close_btn.clicks()
    }

    override fun onNextClick(): Observable<Unit> {
        return organization_success_status_next_btn.clicks()
    }

    override fun layoutId(): Int = R.layout.join_organization_success_fragment_layout

    // Only defers to the base class.
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Packs the flag under "redirect_to_opportunity" for the destination's arguments.
         */
        fun createExtras(redirectToOpportunity: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putBoolean("redirect_to_opportunity", redirectToOpportunity)
            return bundle
        }
    }
}
