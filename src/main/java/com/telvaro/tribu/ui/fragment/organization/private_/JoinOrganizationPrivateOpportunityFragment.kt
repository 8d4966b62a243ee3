/*
 * Shows a screen with a close button on a white window and hands its logic to an injected
 * presenter. The presenter subscribes to onCloseClick, and on each click calls the router built in
 * createRouter, which pops the back stack to the home destination.
 */
package com.telvaro.tribu.ui.fragment.organization.private_

import androidx.navigation.fragment.findNavController

import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.R as TribuR
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.WindowBehavior

import io.reactivex.Observable

import kotlin.Unit

import org.koin.android.ext.android.inject

class JoinOrganizationPrivateOpportunityFragment : BaseFragment(),

    JoinOrganizationPrivateOpportunityFragmentView {

    /**
     * Generic arguments are erased at runtime, so this cast checks only the raw
     * BaseFragmentPresenter type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    /**
     * Koin resolves this lazily, on first access.
     */
    val mPresenter: IJoinOrganizationPrivateOpportunityFragmentPresenter by inject()


    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .windowNavigationBehavior(WindowNavigationBehaviour.colored(android.R.color.white, null))
            .windowBackground(android.R.color.white)
            .build()
    }

    override fun createRouter(): Any {
        return object :JoinOrganizationPrivateOpportunityFragmentRouter{
            /**
             * Passing false keeps homeFragment and removes only the destinations above it, so home
             * ends up on top.
             */
            override fun showNewsFeed() {
                findNavController()
                    .popBackStack(R.id.homeFragment, false)
            }

        }
    }

    override fun onCloseClick(): Observable<Unit> {
        // Call this only while the view exists: the lookup is forced non-null and throws if the
        // view or button is absent.
        return view?.findViewById<ExtendedButton>(TribuR.id.join_pending_organization_private_opportunity_close_btn)!!
            .clicks()
    }



    override fun layoutId(): Int = R.layout.join_organization_private_opportunity_fragment_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
