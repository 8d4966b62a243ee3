/*
 * Drives a screen where the user reviews one attendance report and signs it to approve it. When
 * the view is created, the presenter reads the report from the fragment arguments and wires the
 * view's click streams to closing, the signature pad and approval. It also loads the profile name
 * off the main thread and fills in the event details, with times shifted by the report's time zone
 * and a rounded duration. Approval writes the drawn signature to a PNG file, then submits it with
 * the entered name and id. On success it marks the report approved and closes the screen.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.approve

import android.graphics.Bitmap
import android.os.Parcelable
import android.text.format.DateFormat

import com.telvaro.general.R
import com.telvaro.tribu.core.Config
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.api.report.IReportInteractor
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.api.report.model.EventStatus
import com.telvaro.tribu.core.processing.text.Validator
import com.telvaro.tribu.core.processing.text.Validators
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.durationHM
import com.telvaro.tribu.core.util.getTimeZoneOffsetForUser
import com.telvaro.tribu.core.util.EventsDateFormatProvider
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class ApproveEventFragmentPresenter(
    disposable: CompositeDisposable,
    private val iProfileInteractor: IProfileInteractor,
    private val iReportInteractor: IReportInteractor
) : BaseFragmentPresenter<ApproveEventFragmentView, Any>(disposable), IApproveEventFragmentPresenter {

    private val pinValidator: Validator<String, String> = Validator(
        Validators.israelIdChecker("")
    )

    private val nameValidator: Validator<CharSequence, String> = Validator(
        Validators.patternMatchChecker(Pattern.compile(Config.Credentials.ADMIN_NAME_PATTERN), "")
    )

    lateinit var report: AttendanceReport

    override fun onViewCreated() {
        super.onViewCreated()
        // The report must be passed under ApproveEventFragment.REPORT. The !! throws if it is
        // missing, and the cast fails if it is another type. The lateinit report must be set here
        // before approveEvent or the time code reads it.
        report = arguments.getParcelable<Parcelable>(ApproveEventFragment.REPORT)!! as AttendanceReport

        // Each click stream is subscribed once per view creation and handed to addSubscription. A
        // null view yields a null subscription.
        addSubscription(view?.closeClick()?.subscribe { doBackPress() })
        addSubscription(view?.signatureClick()?.subscribe { view?.showSignatureView() })
        addSubscription(view?.closeSignatureView()?.subscribe { view?.hideSignatureView() })
        addSubscription(view?.clearSignatureView()?.subscribe { view?.clearSignaturePad() })
        addSubscription(view?.approveClick()?.subscribe { approveEvent() })

        view?.setOrganization(report.opportunity?.organization)

        addSubscription(
            iProfileInteractor.getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.setProfileName(it.firstName, it.lastName)
                }, { error ->
                    view?.showError(error.toString())
                })
        )

        // A 24-hour device gets "HH:mm" and any other device gets "hh:mm a", so 14:05 shows as
        // "14:05" or "02:05 PM".
        val setTimeFormat = if(DateFormat.is24HourFormat(context))
            "HH"
        else
            "hh"

        val setTimeAmPmFormat = if(DateFormat.is24HourFormat(context))
            ""
        else
            " a"

        val timeFormat = setTimeFormat + ":mm" + setTimeAmPmFormat

            val startTimeDate = EventsDateFormatProvider.sdfTimeShort.parse(report.start_time)
            val endTimeDate  = EventsDateFormatProvider.sdfTimeShort.parse(report.end_time)
        // The duration pair is used below as whole hours first and remaining minutes second.
        val eventDurationHM = durationHM(startTimeDate, endTimeDate)

        val systemTimezone: DateTimeZone
        // An empty zone name falls back to UTC instead of being passed to forID.
        if(report.timeZoneName.isEmpty()) {
            systemTimezone = DateTimeZone.UTC
        }
        else {
            systemTimezone = DateTimeZone.forID(report.timeZoneName)
        }

        val fmt = DateTimeFormat.forPattern("yyyy-MM-dd")
        val dateStart = fmt.parseDateTime(report.date)
        // The time is read at fixed positions, so it must be "HH:mm" or longer: "09:30" gives hour
        // 9 and minute 30. A shorter string throws.
        val hourStart = report.start_time.substring(0,2)
        val minuteStart = report.start_time.substring(3,5)
        val dateTimeStart = dateStart.withHourOfDay(hourStart.toInt()).withMinuteOfHour(minuteStart.toInt())
        val offsetStart = systemTimezone.getTimeZoneOffsetForUser(dateTimeStart)
        // The offset pair is added as hours, then minutes, to the report's wall-clock start.
        val startTimeZoned = dateTimeStart.plusHours(offsetStart.first).plusMinutes(offsetStart.second)

        val dateEnd = fmt.parseDateTime(report.date)
        val hourEnd = report.end_time.substring(0,2)
        val minuteEnd = report.end_time.substring(3,5)
        val dateTimeEnd = dateEnd.withHourOfDay(hourEnd.toInt()).withMinuteOfHour(minuteEnd.toInt())
        // The end shift uses the offset looked up for the already shifted start time.
        val offsetEnd = systemTimezone.getTimeZoneOffsetForUser(startTimeZoned)
        val endTimeZoned = dateTimeEnd.plusHours(offsetEnd.first).plusMinutes(offsetEnd.second)

        view?.let {
            // The disposable returned for the signature button is tracked with the other
            // subscriptions.
            addSubscription(it.showSignatureButton())
            it.setUpInfo(report.opportunity?.name,
                report.opportunity?.image,
                startTimeZoned.toString(DateTimeHelper.DATE_FORMAT),
                startTimeZoned.toString(timeFormat)+"-"+endTimeZoned.toString(timeFormat))

                // Exact hours go straight to the hours plural, so 3h 0m shows as 3.
                if (eventDurationHM.second==0L) {
                    it.setUpDurationPlural(
                        eventDurationHM.first.toInt(),
                        R.plurals.add_event_schedule_hours
                    )
                } else {
                    // With at least one hour, 2h 45m shows as 3 hours and 2h 30m as 2.
                    if (eventDurationHM.first > 0) {
                        // more than 30 remaining minutes count as one more hour
                        it.setUpDurationPlural(
                            eventDurationHM.first.toInt() + (if (eventDurationHM.second.toInt() > 30) 1 else 0),
                            R.plurals.add_event_schedule_hours
                        )
                    } else {
                        // Under one hour the minutes plural is used, so 0h 40m shows as 40.
                        it.setUpMinutesDurationPlural(
                            eventDurationHM.second.toInt(),
                            R.plurals.add_event_schedule_mins
                        )
                    }
                }

        }
    }

    private fun approveEvent() {
        view?.showLoading()
        // The current-millis name gives each approval attempt its own file in the cache directory.
        val f = File(context.cacheDir, System.currentTimeMillis().toString()+".png")
        // The view!! throws if the view is gone. For PNG the quality argument is ignored, and use
        // closes the stream even if compress throws.
        FileOutputStream(f).use { view!!.signature.compress(Bitmap.CompressFormat.PNG, 100 , it) }

        // load takes the request plus a success callback and an error callback.
        iReportInteractor.load(iReportInteractor.approveReport(
            report.id,
            view?.name.orEmpty(),
            view?.israelId.orEmpty(),
            f
        ), {
            view?.hideLoading()
            // The shared report object is marked approved before leaving, so any holder of the
            // same instance sees the new status.
            report.status = EventStatus.APPROVED
            doBackPress()
        }, { error ->
            view?.hideLoading()
            view?.showError(error.toString())
        })
    }

    override fun checkId(israelId: String): Boolean {
        // A null validation result counts as invalid.
        return pinValidator.validate(israelId)?.isValid == true
    }

    override fun checkName(name: String): Boolean {
        return nameValidator.validate(name)?.isValid == true
    }
}
