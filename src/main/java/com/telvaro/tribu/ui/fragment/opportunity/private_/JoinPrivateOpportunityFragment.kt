/*
 * Hosts the screen offering to join an organization for a private opportunity, exposing close and
 * join clicks as streams for the presenter. The presenter comes from Koin on first use and reaches
 * the base fragment through getPresenter. createRouter builds an anonymous router whose methods
 * act on this fragment's nav controller.
 */
package com.telvaro.tribu.ui.fragment.opportunity.private_

import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.join_private_opportunity_fragment_layout.*
import org.koin.android.ext.android.getKoin

class JoinPrivateOpportunityFragment : BaseFragment(), JoinPrivateOpportunityFragmentView {

    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(
                WindowNavigationBehaviour.colored(
                    android.R.color.white,
                    null
                )
            )
            .windowBackground(android.R.color.white)
            .build()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Created on first access without synchronization, so it should be touched from one thread
     * only.
     */
    val mPresenter by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<IJoinPrivateOpportunityFragmentPresenter>()
    }

    /**
     * Unchecked cast to the generic base type the base fragment expects.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    override fun createRouter(): Any = object : JoinPrivateOpportunityFragmentRouter{

        override fun showNewsFeed() {
            // Returns to home and keeps it on the back stack, since inclusive is false.
            findNavController().popBackStack(R.id.homeFragment, false)
        }

        override fun showOrganizationPage(it: Organization) {
            // For municipality organizations the call does nothing.
            if(it.isMunicipality)
                return
            val extra = OrganizationInfoFragment.createExtras(it)
            // Popping up to home, non-inclusive, makes Back from the info page return to home
            // rather than to this screen.
            findNavController().navigate(R.id.action_joinPrivateOpportunity_to_organizationInfoFragment, extra, NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build())
        }

    }

    override fun onCloseClick(): Observable<Unit> {
        // Reads a synthetic view, so call it only while the layout is inflated.
        return opportunity_private_close_btn.clicks()
    }

    override fun onJoinClick(): Observable<Unit> {
        return opportunity_private_join_org.clicks()
    }

    override fun layoutId(): Int {
        return R.layout.join_private_opportunity_fragment_layout
    }
}
