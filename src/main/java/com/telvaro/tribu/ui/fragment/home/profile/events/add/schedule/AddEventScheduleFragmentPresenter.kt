/*
 * Presenter that completes the scheduling step once a date and times are chosen. It reads the
 * opportunity from the arguments. On next, it asks the server whether that opportunity requires
 * free text. If it does, it routes to the text step; otherwise it creates the attendance report at
 * once and routes to the done screen. Failed report responses become a time error or general error
 * messages on the view.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.telvaro.general.R
import com.telvaro.tribu.core.api.base.ApiError
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.opportunity.model.OpportunitySettingsResponse
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import com.telvaro.tribu.ui.fragment.home.profile.events.base.EventScheduleFragmentPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.LocalDate
import timber.log.Timber

class AddEventScheduleFragmentPresenter(disposable: CompositeDisposable,
                                        iOpportunityInteractor: IOpportunityInteractor,
                                        iReportInteractor: IReportInteractor,
                                        sdf: EventsDateFormatProvider)
    :
        EventScheduleFragmentPresenter<AddEventScheduleFragmentView, AddEventScheduleFragmentRouter>(disposable, iReportInteractor, iOpportunityInteractor, sdf),
        IAddEventScheduleFragmentPresenter {

    override fun setupArguments() {
        // When the argument is missing, opportunity keeps whatever value it already had.
        arguments.getParcelable<SimpleOpportunity>("OPPORTUNITY")?.let {
            opportunity = it
        }
    }

    override fun showNextStep() {
        // A missing body or a null freeTextRequired counts as true, so the free-text step is the
        // default.
        addSubscription(iOpportunityInteractor.getOpportunitySettings(opportunity.id)
                .map { value ->
                    val responseValue = value.body() as OpportunitySettingsResponse?
                    responseValue?.freeTextRequired ?: true
                }
                .subscribe({
                    if (it) {
                        view?.hideLoading()
                        // date, timeStart and timeEnd must already be set here, or the !! throws.
                        router?.showFreeTextStep(opportunity, LocalDate(date.value!!), timeStart.value!!, timeEnd.value!!)
                    } else {
                        // Loading stays visible; createReport hides it when its own request
                        // finishes.
                        createReport()
                    }
                }, {
                    view?.hideLoading()
                    Timber.e(it)
                })
        )
    }

    private fun createReport() {
        // Times are sent as HH:mm:ss and the date as yyyy-MM-dd, each through the GMT formatter;
        // for example, 9:05 GMT becomes 09:05:00.
        addSubscription(iReportInteractor.createReport(DateTimeHelper.formatWithPatternInGMT(timeStart.value!!, "HH:mm:ss"),
                DateTimeHelper.formatWithPatternInGMT(timeEnd.value!!, "HH:mm:ss"),
                DateTimeHelper.formatWithPatternInGMT(date.value!!, "yyyy-MM-dd"),
                null,
                opportunity.id,
                opportunity.organization.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.hideLoading()
                    if (it.isSuccessful) {
                        // The presenter's opportunity is attached to the returned report before it
                        // reaches the done screen; a null body is passed on as null.
                        it.body()?.apply { opportunity = this@AddEventScheduleFragmentPresenter.opportunity }
                        router?.showDoneScreen(it.body())
                    } else {
                        // A 403 response is shown as a time error saying a meeting already exists.
                        if (it.code() == 403) {
                            view?.showTimeError(R.string.add_event_schedule_already_have_meeting_error)
                        } else if (it.errorBody() != null) {
                            // string() consumes the error body, which is parsed once into
                            // ApiError; its apiErrorBody is then checked for opportunity and date
                            // keys.
                            val errorBody: JsonElement? = Gson().fromJson(it.errorBody()?.string(), ApiError::class.java).apiErrorBody
                            // The opportunity message is nested:
                            // {"opportunity":{"opportunity":"msg"}} shows msg, and a missing
                            // string shows an empty message.
                            if (errorBody?.asJsonObject?.has("opportunity") == true) {
                                view?.let {
                                    it.showError(errorBody.asJsonObject?.get("opportunity")?.asJsonObject?.get("opportunity")?.asString
                                            ?: "")
                                }
                            }
                            // This check runs independently of the one above, so a body with both
                            // keys shows two errors in turn.
                            if (errorBody?.asJsonObject?.has("date") == true) {
                                view?.let {
                                    it.showError(errorBody.asJsonObject?.get("date")?.asString ?: "")
                                }
                            }
                        }
                    }
                }, {
                    // A network or parsing failure only hides loading and logs; no message reaches
                    // the user.
                    view?.hideLoading()
                    Timber.e(it)
                })
        )
    }
}
