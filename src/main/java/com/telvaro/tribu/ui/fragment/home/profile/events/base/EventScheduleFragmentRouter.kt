/*
 * Navigation exits of the schedule step, implemented by each subclass's router.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.base

import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter

import java.util.Date

import org.joda.time.LocalDate

interface EventScheduleFragmentRouter : BaseFragmentRouter {

    /**
     * Callers that leave out reportId and freeText pass -1 and null, and overriding
     * implementations inherit these defaults.
     */
    fun showFreeTextStep(
            opportunity: SimpleOpportunity, date: LocalDate,
            timeStart: Date, timeEnd: Date, reportId: Int = -1, freeText: String? = null
    )

    fun showDoneScreen(
            attendanceReport: AttendanceReport?
    )
}
