/*
 * Backs the screen for editing the date and times of an existing attendance report. setupArguments
 * reads the "REPORT" argument, keeps its id and opportunity, and pushes the parsed date, start and
 * end into the inherited date, timeStart and timeEnd streams. showNextStep reads those streams
 * back after asking for the opportunity's settings. It then either routes to the free-text step or
 * calls updateReport, which sends the values as GMT strings. The base class's addSubscription,
 * view and router are shared by every step.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.edit

import com.google.gson.Gson
import com.telvaro.tribu.core.api.base.ApiError
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import com.telvaro.tribu.core.util.getTimeZoneOffsetForUser
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentRouter
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentView
import io.reactivex.disposables.CompositeDisposable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import timber.log.Timber

class EditEventScheduleFragmentPresenter(
    disposable: CompositeDisposable,
    iReportInteractor: IReportInteractor,
    iOpportunityInteractor: IOpportunityInteractor,
    sdf: EventsDateFormatProvider
) : EventScheduleFragmentPresenter<EventScheduleFragmentView, EventScheduleFragmentRouter>(disposable, iReportInteractor, iOpportunityInteractor, sdf),
    IEditEventScheduleFragmentPresenter {

    /**
     * With no "REPORT" argument nothing is set, so reportId keeps its prior value.
     */
    override fun setupArguments() {
        arguments.getParcelable<AttendanceReport>("REPORT")?.let {
            reportId = it.id
            it.opportunity?.let { opportunity = it }

            val date = it.date
            val startTime = it.start_time
            val endTime = it.end_time

            // The offset is computed for the current instant, not for the report's date, so a
            // report across a daylight-saving change is shifted by today's offset.
            val timeZoneOfReport = DateTimeZone.forID(it.timeZoneName)
            val currentDateTime = DateTime.now()
            val userTimeZoneOffset = timeZoneOfReport.getTimeZoneOffsetForUser(currentDateTime)

            // A null parse result skips the emit, so the stream keeps its previous value, or stays
            // empty.
            DateTimeHelper.parseReport(date, "yyyy-MM-dd", userTimeZoneOffset)?.let { this.date.onNext(it) }
            DateTimeHelper.parseReport(startTime, "HH:mm:ss", userTimeZoneOffset)?.let { timeStart.onNext(it) }
            DateTimeHelper.parseReport(endTime, "HH:mm:ss", userTimeZoneOffset)?.let { timeEnd.onNext(it) }
        }
    }

    /**
     * True once setupArguments has stored a report id, since -1 marks the id as unset.
     */
    override fun isLocalArgsInitialized(): Boolean = reportId != -1

    override fun showNextStep() {
        addSubscription(
            iOpportunityInteractor.getOpportunitySettings(opportunity.id)
                .map { it.body()?.freeTextRequired ?: true }
                .subscribe(
                    { isFreeTextRequired ->
                        if (isFreeTextRequired) {
                            view?.hideLoading()
                            // The !! reads throw if any of the three streams never received a
                            // value, so all three parses must have succeeded first.
                            router?.showFreeTextStep(
                                opportunity,
                                date = LocalDate(date.value!!),
                                timeStart = timeStart.value!!,
                                timeEnd = timeEnd.value!!,
                                reportId = reportId,
                                freeText = arguments?.getParcelable<AttendanceReport>("REPORT")?.freeText
                            )
                        } else {
                            updateReport()
                        }
                    },
                    {
                        Timber.e(it)
                        view?.hideLoading()
                        view?.showError(it.toString())
                    }
                )
        )
    }

    /**
     * Shows loading, formats the three values in GMT, and sends them for reportId. On success the
     * done screen receives the response body with the local id and opportunity written over
     * whatever it carried.
     */
    private fun updateReport() {
        view?.showLoading()
        val dateForReport = DateTimeHelper.formatWithPatternInGMT(date.value!!, "yyyy-MM-dd")
        val startTimeForReport = DateTimeHelper.formatWithPatternInGMT(timeStart.value!!, "HH:mm:ss")
        val endTimeForReport = DateTimeHelper.formatWithPatternInGMT(timeEnd.value!!, "HH:mm:ss")
        addSubscription(
            iReportInteractor.updateReport(reportId, dateForReport, startTimeForReport, endTimeForReport)
                .subscribe(
                    { response ->
                        view?.hideLoading()
                        if (response.isSuccessful) {
                            val report = response.body()?.apply { id = reportId }?.apply { opportunity = this@EditEventScheduleFragmentPresenter.opportunity }
                            router?.showDoneScreen(report)
                        } else if (response.errorBody() != null) {
                            // Only two keys of the error body are surfaced: "date" as a string,
                            // and "opportunity" nested one level as opportunity.opportunity. If
                            // both are present, two errors are shown. Any other key shows nothing
                            // beyond the hidden loading.
                            val errorBody = Gson().fromJson((response.errorBody()?.string()), ApiError::class.java).apiErrorBody
                            if (errorBody?.asJsonObject?.has("opportunity") == true) {
                                view?.showError(errorBody.asJsonObject?.get("opportunity")?.asJsonObject?.get("opportunity")?.asString ?: "")
                            }
                            if (errorBody?.asJsonObject?.has("date") == true) {
                                view?.showError(errorBody.asJsonObject?.get("date")?.asString ?: "")
                            }
                        }
                    },
                    {
                        // Transport failures skip the error-body parsing and show the throwable's
                        // text.
                        view?.hideLoading()
                        view?.showError(it.toString())
                    }
                )
        )
    }
}
