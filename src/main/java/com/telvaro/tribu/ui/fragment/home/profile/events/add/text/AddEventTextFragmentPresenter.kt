/*
 * Drives the free-text step of adding or editing an attendance event report. onViewCreated reads
 * the opportunity, date, start and end times, report id and existing text from the fragment
 * arguments, and backs out if any of the first four is missing. Otherwise it fills the view and
 * subscribes to its close, text and save streams. Save checks the text and calls createReport,
 * which creates a new report or updates the one named by the report id, then passes the result to
 * the router's done screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.text

import com.google.gson.Gson
import com.telvaro.general.R
import com.telvaro.tribu.core.api.base.ApiError
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.durationHM
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.view.dateInDeviceFormat

import io.reactivex.disposables.CompositeDisposable

import java.util.Date

import org.joda.time.LocalDate

import timber.log.Timber

class AddEventTextFragmentPresenter(
        disposable: CompositeDisposable,
        private val iReportInteractor: IReportInteractor,
        private val sdf: EventsDateFormatProvider
) : NestedFragmentPresenter<AddEventTextFragmentView, AddEventTextFragmentRouter>(disposable), IAddEventTextFragmentPresenter {

    /**
     * Set only from the arguments; null makes onViewCreated back out, and the later !! uses rely
     * on that check having passed.
     */
    private var opportunity: SimpleOpportunity? = null
    /**
     * Used only when updating; getInt reads 0 when the argument is absent.
     */
    private var reportId: Int = 0

    private var date: LocalDate? = null
    private var timeStart: Date? = null
    private var timeEnd: Date? = null
    /**
     * Starts from the TEXT argument and then follows every change the view reports, so save sends
     * the latest typed text.
     */
    private var text: String? = null


    override fun onViewCreated() {
        super.onViewCreated()

        arguments.getParcelable<SimpleOpportunity>("OPPORTUNITY")?.let {
            this.opportunity = it
        }

        // The casts assume these arguments were stored as LocalDate and Date; any other type
        // throws here.
        arguments.getSerializable("DATE")?.let { this.date = it as LocalDate }
        arguments.getSerializable("TIME_START")?.let { this.timeStart = it as Date }
        arguments.getSerializable("TIME_END")?.let { this.timeEnd = it as Date }

        this.reportId = arguments.getInt("REPORT_ID")

        this.text = arguments.getString("TEXT")

        view?.setText(this.text)

        // All four values are needed for the summary and the request, so without them the screen
        // leaves instead of showing partial data.
        if (this.opportunity == null || this.date == null || this.timeStart == null || this.timeEnd == null) {
            doBackPress()
        } else {

            val durationPair = durationHM(timeStart!!, timeEnd!!)

            val durationInHours = durationPair.first
            val durationInMinutes = durationPair.second

            view?.let {

                it.setUpInfo(opportunity!!.name ?: "",
                        opportunity!!.image ?: "",
                        date!!.dateInDeviceFormat(),
                        "${sdf.sdfTimeShort.format(timeStart!!)}-${sdf.sdfTimeShort.format(timeEnd!!)}")

                it.setOrganization(opportunity!!.organization)

                // Whole hours: 3h00 shows "3 hours".
                if (durationInMinutes == 0L) {
                    it.setUpDurationPlural(durationInHours.toInt(), R.plurals.add_event_schedule_hours)
                } else {
                    // When there are hours, the minutes round the hour count: 2h45 shows 3 hours,
                    // while 2h30 or 2h15 shows 2. Under one hour, for example 0h40, the minutes
                    // are shown instead.
                    if (durationInHours > 0) {

                        // more than half an hour left over counts as one more hour
                        val h = durationInHours.toInt()
                        val time = if (durationInMinutes > 30) h + 1 else h

                        it.setUpDurationPlural(time, R.plurals.add_event_schedule_hours)

                    } else {

                        it.setUpMinutesDurationPlural(durationInMinutes.toInt(), R.plurals.add_event_schedule_mins)

                    }
                }

                addSubscription(it.onCloseClick().subscribe {
                    router?.close()
                })

                addSubscriptions(it.onFreeTextChanges().subscribe { text ->

                    if (this.text.isNullOrBlank() && !text.isNullOrBlank()) {
                        it.hideTextError()
                    }

                    this.text = text
                })

                addSubscriptions(it.onSaveClick().subscribe { _ ->

                    if (text.isNullOrBlank()) {
                        it.showTextError()
                    } else {
                        createReport()
                    }
                })
            }
        }
    }

    private fun createReport() {
        view?.showLoading()

        // A missing IS_UPDATE flag reads as false, so the default path creates a report.
        val isNew = arguments != null && !arguments.getBoolean("IS_UPDATE")

        if (isNew) {

            // Times and date are sent as GMT strings in HH:mm:ss and yyyy-MM-dd form, formatted
            // the same way in both branches.
            val startTime = DateTimeHelper.formatWithPatternInGMT(this.timeStart!!, "HH:mm:ss")
            val endTime = DateTimeHelper.formatWithPatternInGMT(this.timeEnd!!, "HH:mm:ss")
            val date = DateTimeHelper.formatWithPatternInGMT(this.date!!, "yyyy-MM-dd")

            addSubscription(iReportInteractor.createReport(
                    startTime,
                    endTime,
                    date,
                    this.text,
                    this.opportunity!!.id,
                    this.opportunity!!.organization.id)
                    .subscribe({ response ->


                        view?.hideLoading()

                        if (response.isSuccessful) {

                            var report = response.body()
                            // The body's opportunity is replaced with the one from the arguments
                            // before it reaches the done screen.
                            report?.opportunity = opportunity!!

                            router?.showDoneScreen(report)
                        } else {
                            if (response.errorBody() != null) {
                                val gson = Gson()
                                val errorBody = response.errorBody()
                                // Parses the error JSON into ApiError. The opportunity message
                                // sits two levels deep as opportunity.opportunity, while the date
                                // message is a plain string, and both are shown if both keys
                                // exist.
                                val apiError = gson.fromJson(errorBody?.string(), ApiError::class.java)

                                if (apiError.apiErrorBody != null && apiError.apiErrorBody?.asJsonObject?.has("opportunity") == true) {

                                    view?.showError(apiError.apiErrorBody?.asJsonObject?.get("opportunity")?.asJsonObject?.get("opportunity")?.asString
                                            ?: "")
                                }

                                if (apiError.apiErrorBody != null && apiError.apiErrorBody?.asJsonObject?.has("date") == true) {

                                    view?.showError(apiError.apiErrorBody?.asJsonObject?.get("date")?.asString
                                            ?: "")
                                }
                            }
                        }
                    }, { throwable ->
                        view?.hideLoading()
                        // Create failures are logged and shown to the user, like update failures.
                        Timber.e(throwable)
                        view?.showError(throwable.toString())
                    }))
        } else {

            val startTime = DateTimeHelper.formatWithPatternInGMT(this.timeStart!!, "HH:mm:ss")
            val endTime = DateTimeHelper.formatWithPatternInGMT(this.timeEnd!!, "HH:mm:ss")
            val date = DateTimeHelper.formatWithPatternInGMT(this.date!!, "yyyy-MM-dd")

            // Update passes the date before the times, unlike create, and sends no opportunity or
            // organization ids.
            addSubscription(iReportInteractor.updateReport(
                    this.reportId,
                    date,
                    startTime,
                    endTime,
                    this.text)
                    .subscribe({ response ->

                        view?.hideLoading()

                        if (response.isSuccessful) {

                            var report = response.body()
                            // The report id from the arguments is written onto the returned
                            // report.
                            report?.id = this.reportId
                            report?.opportunity = opportunity!!

                            router?.showDoneScreen(report)
                        }
                    }, { throwable ->
                        view?.hideLoading()
                        view?.showError(throwable.toString())
                    }))
        }
    }
}
