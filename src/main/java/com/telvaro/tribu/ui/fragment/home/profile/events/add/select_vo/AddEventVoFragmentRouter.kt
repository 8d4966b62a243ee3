/*
 * Navigation contract the presenter uses to move to the schedule step with the chosen opportunity.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo

import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface AddEventVoFragmentRouter : BaseFragmentRouter {
    fun showScheduleStep(opportunity: SimpleOpportunity)
}
