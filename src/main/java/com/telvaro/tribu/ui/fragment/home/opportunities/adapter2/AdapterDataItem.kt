/*
 * Holds an organization together with one page of opportunity search results and a DataType tag.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2

import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.model.room.organization.model.Organization

/**
 * type is private but still takes part in the generated equals, hashCode and copy.
 */
data class AdapterDataItem(
    private val type: DataType,
    val organization: Organization,
    val data: ApiPaginatedData<OpportunitySearchModel>
)
