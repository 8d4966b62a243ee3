/*
 * Hands a message to NotificationJobService.enqueueWork with its action flag and optional timeout.
 * There is one overload each for a Message, a PushMessage and a plain string; each passes its
 * arguments on unchanged.
 */
package com.telvaro.tribu.core.fcm.service

import android.content.Context

import com.telvaro.tribu.core.fcm.model.Message
import com.telvaro.tribu.core.fcm.model.PushMessage

class PublishNotificationService {

    companion object {
        internal fun startPublishService(context: Context, message: Message, hasAction: Boolean, timeout: Int?) {
            NotificationJobService.enqueueWork(context, message, hasAction, timeout)
        }

        internal fun startPublishService(context: Context, chatMessage: PushMessage, hasAction: Boolean,
                                         timeout: Int?) {
            NotificationJobService.enqueueWork(context, chatMessage, hasAction, timeout)
        }

        /**
         * Unlike the other two overloads, this one is public rather than module-internal, so it
         * can be called from outside this module.
         */
        fun startPublishService(context: Context, chatMessage: String, hasAction: Boolean,
                                         timeout: Int?) {
            NotificationJobService.enqueueWork(context, chatMessage, hasAction, timeout)
        }


    }


}
