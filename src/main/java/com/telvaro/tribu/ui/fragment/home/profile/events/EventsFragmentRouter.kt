/*
 * Navigation targets for the events presenter: a selection screen for adding events, plus edit and
 * approve screens.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events

import android.os.Bundle
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface EventsFragmentRouter : BaseFragmentRouter {

    fun showAddEventSelectVo()
    fun showEditEventSchedule(extras: Bundle)
    fun showApproveEvent(extras: Bundle)
}
