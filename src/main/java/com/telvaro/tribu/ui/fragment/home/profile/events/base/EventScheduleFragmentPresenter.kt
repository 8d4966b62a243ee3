package com.telvaro.tribu.ui.fragment.home.profile.events.base

import com.telvaro.general.R as GeneralR
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import com.telvaro.tribu.core.util.datePicker
import com.telvaro.tribu.core.util.timePicker
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.view.dateInDeviceFormat
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Date
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import timber.log.Timber

/**
 * Shared presenter of the add and edit schedule screens. It holds the opportunity, the date and
 * the start and end times (as subjects the view follows), opens the pickers, checks the times and
 * hands the save click to the subclass's showNextStep once all three are set. Subclasses fill the
 * fields from their arguments in setupArguments.
 */
abstract class EventScheduleFragmentPresenter<V : EventScheduleFragmentView, R : EventScheduleFragmentRouter>(
    disposable: CompositeDisposable,
    protected val iReportInteractor: IReportInteractor,
    protected val iOpportunityInteractor: IOpportunityInteractor,
    protected val sdf: EventsDateFormatProvider
) : NestedFragmentPresenter<V, R>(disposable), IEventScheduleFragmentPresenter {

    protected lateinit var opportunity: SimpleOpportunity

    /**
     * -1 while no existing report is being edited.
     */
    protected var reportId: Int = -1

    protected val date: BehaviorSubject<Date> = BehaviorSubject.create()
    protected val timeStart: BehaviorSubject<Date> = BehaviorSubject.create()
    protected val timeEnd: BehaviorSubject<Date> = BehaviorSubject.create()

    protected abstract fun setupArguments()

    /**
     * Called on save once the date and both times are set and valid.
     */
    protected abstract fun showNextStep()

    /**
     * True once the arguments were read, so a recreated view keeps the values picked since.
     */
    protected open fun isLocalArgsInitialized(): Boolean = ::opportunity.isInitialized

    override fun onViewCreated() {
        super.onViewCreated()
        if (!isLocalArgsInitialized()) {
            setupArguments()
        }
        if (!::opportunity.isInitialized) {
            doBackPress()
            return
        }

        view?.run {
            setUpOpportunity(opportunity.name, opportunity.image)
            setOrganization(opportunity.organization)

            addSubscription(onCloseClick().subscribe { doBackPress() })

            addSubscription(onDateClick().subscribe {
                val selected = Calendar.getInstance().apply { date.value?.let { time = it } }
                activity?.let { activity ->
                    addSubscription(activity.datePicker(selected).subscribe { date.onNext(it) })
                }
            })

            addSubscription(onTimeStartClick().subscribe {
                activity?.let { activity ->
                    addSubscription(activity.timePicker(timeStart.value).subscribe { timeStart.onNext(it) })
                }
            })

            addSubscription(onTimeEndClick().subscribe {
                activity?.let { activity ->
                    addSubscription(activity.timePicker(timeEnd.value).subscribe { timeEnd.onNext(it) })
                }
            })

            addSubscription(onSaveClick().subscribe {
                if (isScheduleValid()) {
                    showLoading()
                    showNextStep()
                }
            })
        }

        addSubscription(date.subscribe {
            view?.setDate(LocalDate(it).dateInDeviceFormat())
            onScheduleChanged()
        })
        addSubscription(timeStart.subscribe {
            view?.setTimeStart(sdf.sdfTimeShort.format(it))
            onScheduleChanged()
        })
        addSubscription(timeEnd.subscribe {
            view?.setTimeEnd(sdf.sdfTimeShort.format(it))
            onScheduleChanged()
        })

        // The button reads "next" when a free text step follows and "save" otherwise.
        addSubscription(iOpportunityInteractor.getOpportunitySettings(opportunity.id)
            .map { it.body()?.freeTextRequired ?: true }
            .onErrorResumeNext { error: Throwable ->
                Timber.e(error)
                Observable.just(true)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { view?.setNextButton(it) })
    }

    private fun onScheduleChanged() {
        val start = timeStart.value
        val end = timeEnd.value
        if (start != null && end != null) {
            // An end before the start is taken as falling on the next day.
            if (LocalTime(end).isBefore(LocalTime(start))) view?.showRollingOver() else view?.hideRollingOverError()
            if (isTimeRangeEmpty(start, end)) {
                view?.showTimeError(GeneralR.string.home_event_schedule_empty_time_error)
            } else {
                view?.hideTimeError()
            }
        }
        if (date.value != null && start != null && end != null) {
            view?.showSaveButton()
        }
    }

    private fun isScheduleValid(): Boolean {
        val start = timeStart.value ?: return false
        val end = timeEnd.value ?: return false
        if (date.value == null) return false
        if (isTimeRangeEmpty(start, end)) {
            view?.showTimeError(GeneralR.string.home_event_schedule_empty_time_error)
            return false
        }
        return true
    }

    /**
     * Only hours and minutes count, so the same time of day on both ends is an empty range.
     */
    private fun isTimeRangeEmpty(start: Date, end: Date): Boolean {
        val startTime = LocalTime(start)
        val endTime = LocalTime(end)
        return startTime.hourOfDay == endTime.hourOfDay && startTime.minuteOfHour == endTime.minuteOfHour
    }
}
