/*
 * Declares the three analytics send operations, each returning the Disposable of the send it
 * starts. It extends BaseApiInteractor, and AnalyticsInteractor implements it.
 */
package com.telvaro.tribu.core.api.analytics

import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.api.base.BaseApiInteractor

import io.reactivex.disposables.Disposable

interface IAnalyticsInteractor : BaseApiInteractor {
    fun sendEvent(analyticsEvent: AnalyticsEvent): Disposable

    /**
     * Every parameter after event defaults to null, so callers name only what they have, e.g.
     * sendEvent(name, organizationId = 5).
     */
    fun sendEvent(
        event: String,
        label: String? = null,
        longValue: Long? = null,
        intValue: Int? = null,
        intValue1: Int? = null,
        text: String? = null,
        organizationId: Int? = null,
        opportunityId: Int? = null,
        opportunityTitle: String? = null,
        entityId: Int? = null
    ): Disposable

    fun sendChatEvent(
        event: String,
        fileName: String,
        fileFormat: String,
        timeInTimeStamp: Long
    ): Disposable
}
