/*
 * Router contract for this screen, adding nothing to BaseFragmentRouter.
 */
package com.telvaro.tribu.ui.fragment.opportunity.calendar

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface AddToCalendarOpportunityRouter : BaseFragmentRouter {
}
