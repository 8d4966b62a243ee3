/*
 * Navigation actions the presenter invokes: leave the event flow, or open manager approval for a
 * report.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.done

import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

interface AddEventDoneFragmentRouter : BaseFragmentRouter {

    fun close()

    fun showManagerApproval(report: AttendanceReport)

}
