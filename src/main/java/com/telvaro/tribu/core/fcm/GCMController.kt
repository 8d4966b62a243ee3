package com.telvaro.tribu.core.fcm

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.telvaro.tribu.core.api.device.IDeviceInteractor
import com.telvaro.tribu.core.fcm.model.GCMRawMessage
import com.telvaro.tribu.core.fcm.model.Message
import com.telvaro.tribu.core.fcm.model.PushMessage
import com.telvaro.tribu.core.fcm.service.PublishNotificationService
import com.telvaro.tribu.core.preference.ApplicationPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Push registration and delivery. The device's FCM token is kept in ApplicationPreferences and
 * registered with the backend (POST devices/, later PATCH devices/{id}/) once a user is signed in.
 * Received data messages become notifications: chat pushes (a "room" key) also go to the push
 * consumer; other messages carry the notification object ("type", "aps", ...).
 */
class GCMController(
    private val context: Context,
    private val disposable: CompositeDisposable,
    private val deviceInteractor: IDeviceInteractor,
    private val pushConsumer: IPushConsumer
) : IGCMProvider, IGCMReceiver {

    private val gson = Gson()

    /**
     * The returned action fetches the current token (or uses the stored one) and registers it.
     * The token is handled on the main thread, after the login step that ran the action has
     * stored the new profile.
     */
    override fun startGCMRegistration(): Action = Action {
        val stored = ApplicationPreferences.fcmToken
        val tokenSource = if (stored.isNotEmpty()) Observable.just(stored)
        else Observable.fromCallable { Tasks.await(FirebaseMessaging.getInstance().token) }
        disposable.add(
            tokenSource
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ token -> onReceiveToken(token) }, { Timber.e(it, "FCM token not available") })
        )
    }

    override fun onReceiveToken(token: String) {
        ApplicationPreferences.fcmToken = token
        ApplicationPreferences.hasFcmToken = token.isNotEmpty()
        // Without a signed-in user there is nothing to register; login starts it again.
        if (token.isEmpty() || ApplicationPreferences.currentProfileId == -1) return
        disposable.add(
            deviceInteractor.registerDevice(token)
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (!response.isSuccessful) Timber.w("Device registration failed: %d", response.code())
                }, { Timber.e(it, "Device registration failed") })
        )
    }

    override fun onReceiveMessage(message: GCMRawMessage) {
        Timber.d("Push received: %s", message)
        if (ApplicationPreferences.currentProfileId == -1) return
        val data = message.data
        try {
            when {
                data.containsKey("room") -> {
                    val push = PushMessage.from(gson, data)
                    pushConsumer.onChatPushReceived()
                    // The chat list updates itself while the app is open.
                    PublishNotificationService.startPublishService(context, push, false, push.id)
                }
                data.containsKey("aps") || data.containsKey("type") -> {
                    val notification = gson.fromJson(toJson(data), Message::class.java)
                    PublishNotificationService.startPublishService(context, notification, true, null)
                }
                else -> (data["message"] ?: data["text"] ?: data["body"])?.let {
                    PublishNotificationService.startPublishService(context, it, true, null)
                }
            }
        } catch (e: RuntimeException) {
            Timber.e(e, "Unreadable push %s", message)
        }
    }

    /** Data values are strings; the ones holding JSON objects or arrays are read as JSON. */
    private fun toJson(data: Map<String, String>): JsonObject = JsonObject().apply {
        data.forEach { (key, value) ->
            val trimmed = value.trim()
            val element = if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    JsonParser.parseString(trimmed)
                } catch (e: RuntimeException) {
                    JsonPrimitive(value)
                }
            } else JsonPrimitive(value)
            add(key, element)
        }
    }
}
