package com.telvaro.tribu.core.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.telvaro.general.R
import java.util.concurrent.atomic.AtomicInteger

/** The one channel every notification of the app is posted on. */
const val DEFAULT_NOTIFICATION_CHANNEL_ID = "tribu_default_channel"

private val nextNotificationId = AtomicInteger(1000)

/**
 * A builder on the app's channel with the app icon, auto-cancel and default priority; callers add
 * the title, text and intent.
 */
@Suppress("unused")
fun NotificationCompat.buildDefault(context: Context): NotificationCompat.Builder =
    NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

/**
 * Posts the notification under the given id after making sure the channel exists. While the app
 * is in the foreground it is posted only when notifyWhenOpeningApp is true.
 */
fun NotificationManagerCompat.notifyWithChannel(
    context: Context,
    id: Int,
    notification: Notification,
    notifyWhenOpeningApp: Boolean = false
) {
    if (!notifyWhenOpeningApp && isAppInForeground()) return
    createDefaultChannel(context)
    notify(id, notification)
}

/**
 * Same as the extension, under a new id for each call; a null manager uses the context's one.
 */
fun notifyWithChannel(
    notificationManager: NotificationManagerCompat?,
    context: Context,
    notification: Notification,
    notifyWhenOpeningApp: Boolean
) {
    (notificationManager ?: NotificationManagerCompat.from(context))
        .notifyWithChannel(context, nextNotificationId.incrementAndGet(), notification, notifyWhenOpeningApp)
}

private fun isAppInForeground(): Boolean =
    ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

private fun createDefaultChannel(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (manager.getNotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID) != null) return
    manager.createNotificationChannel(
        NotificationChannel(
            DEFAULT_NOTIFICATION_CHANNEL_ID,
            context.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_HIGH
        )
    )
}
