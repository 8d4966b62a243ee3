/*
 * Sends analytics events to the backend through AnalyticsService, each wrapped alone in an
 * AnalyticsBody list. Requests are subscribed on the io scheduler, and both results and errors are
 * ignored. Each method first checks currentProfileId, and at -1 it sends nothing. In that case it
 * returns the Disposable of an Observable that has already completed, so callers always get a
 * Disposable back.
 */
package com.telvaro.tribu.core.api.analytics

import android.content.res.Resources

import com.google.gson.Gson
import com.telvaro.tribu.core.api.analytics.model.AnalyticsBody
import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.preference.ApplicationPreferences

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Disposable, Gson and Resources are only passed on to BaseApiManager; this class itself uses only
 * service.
 */
class AnalyticsInteractor(
    disposable: CompositeDisposable,
    gson: Gson,
    resources: Resources,
    private val service: AnalyticsService
) : BaseApiManager(disposable, gson, resources), IAnalyticsInteractor {

    override fun sendEvent(analyticsEvent: AnalyticsEvent): Disposable {
        // A profile id of -1 is treated as no profile, so no event is sent.
        if (ApplicationPreferences.currentProfileId == -1) {
            return Observable.just(true).subscribe()
        }

        // The error callback is empty but present, so a failed request is dropped instead of
        // raising OnErrorNotImplementedException.
        return service.logEvent(AnalyticsBody(listOf(analyticsEvent)))
            .subscribeOn(Schedulers.io())
            .subscribe({

            }, {

            })
    }

    override fun sendEvent(
        event: String,
        label: String?,
        longValue: Long?,
        intValue: Int?,
        intValue1: Int?,
        text: String?,
        organizationId: Int?,
        opportunityId: Int?,
        opportunityTitle: String?,
        entityId: Int?
    ): Disposable {
        val preference = ApplicationPreferences
        // userId is read from the same preference after this check, so it is not -1 when the event
        // is built, unless the profile changes in between.
        if (preference.currentProfileId == -1) {
            return Observable.just(true).subscribe()
        }

        // The number goes out as value (intValue1 when intValue is absent), the text as reason
        // (text when label is absent) and longValue as duration.
        val analyticsEvent = AnalyticsEvent(
            eventName = event,
            value = intValue ?: intValue1,
            userId = ApplicationPreferences.currentProfileId,
            organizationId = organizationId,
            opportunityId = opportunityId,
            opportunityTitle = opportunityTitle,
            entityId = entityId,
            reason = label ?: text,
            duration = longValue
        )

        return service.logEvent(AnalyticsBody(listOf(analyticsEvent)))
            .subscribeOn(Schedulers.io())
            .subscribe({

            }, {

            })
    }

    /**
     * Only eventName and the three file fields are set, and timeInTimeStamp is sent as fileSize.
     * Unlike the second sendEvent, no userId is attached, though the profile check still applies.
     */
    override fun sendChatEvent(
        event: String,
        fileName: String,
        fileFormat: String,
        timeInTimeStamp: Long
    ): Disposable {
        if (ApplicationPreferences.currentProfileId == -1) {
            return Observable.just(true).subscribe()
        }
        val analyticsEvent = AnalyticsEvent(
            eventName = event,
            fileName = fileName,
            fileFormat = fileFormat,
            fileSize = timeInTimeStamp
        )

        // Same fire-and-forget path as sendEvent: the io scheduler, with success and failure both
        // ignored.
        return service.logEvent(AnalyticsBody(listOf(analyticsEvent)))
            .subscribeOn(Schedulers.io())
            .subscribe({

            }, {

            })
    }
}
