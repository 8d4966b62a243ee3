/*
 * Navigation actions the opportunities screen can request: filter and map views, opportunity and
 * organization pages, organization search and selection, creating an opportunity, suggesting a
 * need, and the private-opportunity flow.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities

import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.OpportunitySortBy
import com.telvaro.tribu.core.model.PrivateOpportunityJoinErrorStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface OpportunitiesFragmentRouter : BaseFragmentRouter {

    /**
     * sortBy is nullable, so implementers must handle the case where no sort order was chosen.
     */
    fun openVoFilter(filter: SearchOpportunityFilter, sortBy: OpportunitySortBy?, showEvent: Boolean)

    fun showOpportunityPage(opportunity: BaseOpportunityModel)

    /**
     * Takes the current filter along with an address string for the map view.
     */
    fun openVoMap(filter: SearchOpportunityFilter, address: String)

    fun showEventOrganizationSelect()

    fun showPrivateOpportunityScreen()

    fun showCreateVO()

    /**
     * The status value tells the implementer which join error screen to show.
     */
    fun showPrivateOpportunityStatusScreen(status: PrivateOpportunityJoinErrorStatus)

    fun showOrganizationPage(organization: Organization)

    fun showSearchOrganization()

    fun showSuggestNeed()
}
