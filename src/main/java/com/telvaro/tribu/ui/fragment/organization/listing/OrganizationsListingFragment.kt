/*
 * Shows the user's organizations in a list and hands all logic to an injected presenter. The
 * presenter drives this view: it calls setupAdapter, which installs the adapter the presenter
 * creates, and setEmptyListState whenever the data changes. The fragment only exposes back and
 * join clicks as Observables. Navigation goes through the router object built here, which opens
 * the info screen for an organization id or the search screen.
 */
package com.telvaro.tribu.ui.fragment.organization.listing

import android.view.View
import androidx.navigation.fragment.findNavController
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import io.reactivex.Observable
import kotlinx.android.synthetic.main.organizations_listing_fragment_layout.*
import org.koin.android.ext.android.inject

class OrganizationsListingFragment : BaseFragment(), OrganizationsListingFragmentPresenterView {

    val mPresenter: IOrganizationsListingFragmentPresenter by inject()

    override fun layoutId() = R.layout.organizations_listing_fragment_layout

    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        // The cast is unchecked, so the injected presenter must extend BaseFragmentPresenter, or a
        // ClassCastException is thrown here.
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    override fun createRouter(): Any = object : OrganizationsListingFragmentRouter {
        override fun openOrganization(organizationId: Int) {
            findNavController().navigate(
                R.id.action_organizationsListingFragment_to_organizationInfoFragment,
                OrganizationInfoFragment.createExtras(organizationId)
            )
        }

        override fun joinOrganization() {
            findNavController().navigate(R.id.action_organizationsListingFragment_to_searchOrganizationFragment)
        }
    }

    /**
     * Each call wraps the button in a new click Observable, so the caller owns and must dispose
     * the subscription.
     */
    override fun onBackClick(): Observable<Unit> = back_btn.clicks()

    override fun onJoinClick(): Observable<Unit> =
        organization_listing_join.clicks()


    override fun setupAdapter() {
        organization_listing_list.apply {
            // A new layout manager is set on each call, but the adapter comes from the presenter,
            // which reuses it.
            layoutManager = NpaLinearLayoutManager(requireContext())
            adapter = mPresenter.createAdapter()
        }
    }

    override fun setEmptyListState(isEmptyList: Boolean) {
        organization_listing_empty_layout.visibility =
            if (isEmptyList) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
