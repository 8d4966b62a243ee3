/*
 * Navigation the add-event text presenter calls after a successful create or update, and when
 * closing.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.text

import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface AddEventTextFragmentRouter : BaseFragmentRouter {

    fun showDoneScreen(report: AttendanceReport?)
    fun close()
}
