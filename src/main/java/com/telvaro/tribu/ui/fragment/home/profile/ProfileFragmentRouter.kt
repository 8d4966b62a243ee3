/*
 * Declares the profile screen's navigation actions; ProfileFragment.createRouter implements each
 * one with a nav-graph action, except showSupport, which opens the Intercom messenger.
 */
package com.telvaro.tribu.ui.fragment.home.profile

import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface ProfileFragmentRouter : BaseFragmentRouter {
    fun showDashboard()
    fun showSettings()
    fun showSupport()
    fun showOrgSearchScreen()
    fun showOpportunityScreen(opportunity: BaseOpportunityModel)
    fun showOrganizationsListing()
    fun showEventOrganizationSelect()
}
