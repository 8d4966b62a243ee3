package com.telvaro.tribu.core.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telvaro.tribu.core.fcm.model.GCMRawMessage
import org.koin.android.ext.android.inject

/**
 * Receives FCM tokens and messages and hands them to the IGCMReceiver (the GCMController). A
 * message with only a notification part is passed on as its title and body.
 */
class TribuMessagingService : FirebaseMessagingService() {

    private val receiver: IGCMReceiver by inject()

    override fun onNewToken(token: String) {
        receiver.onReceiveToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data.toMutableMap()
        if (data.isEmpty()) {
            val notification = remoteMessage.notification ?: return
            notification.title?.let { data["title"] = it }
            notification.body?.let { data["message"] = it }
        }
        receiver.onReceiveMessage(GCMRawMessage(remoteMessage.from ?: "", data))
    }
}
