package com.telvaro.tribu.core.util

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor

/**
 * Observes the whole process (ProcessLifecycleOwner): sends "app_opened" when the app comes to
 * the foreground and "app_closed", with the time spent in seconds, when it leaves it.
 */
class AppLifecycleObserver(private val analyticsInteractor: IAnalyticsInteractor) : LifecycleObserver {

    private var openedAt = 0L

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppOpened() {
        openedAt = SystemClock.elapsedRealtime()
        analyticsInteractor.sendEvent("app_opened")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppClosed() {
        val seconds = (SystemClock.elapsedRealtime() - openedAt) / 1000
        analyticsInteractor.sendEvent("app_closed", longValue = seconds)
    }
}
