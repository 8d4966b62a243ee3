/*
 * Navigation actions the search presenter triggers: open an organization's page, or show support
 * with an optional source.
 */
package com.telvaro.tribu.ui.fragment.organization.search

import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface SearchOrganizationFragmentRouter : BaseFragmentRouter {
    fun showOrganizationPage(organization: Organization)
    fun showSupportScreen(source: String? = null)
}
