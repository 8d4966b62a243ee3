/*
 * Declares the navigation the create-opportunity screen needs after a successful creation.
 */
package com.telvaro.tribu.ui.fragment.opportunity.create

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface CreateOpportunityFragmentRouter: BaseFragmentRouter {
    fun showCreateOpportunitySuccess()
}
