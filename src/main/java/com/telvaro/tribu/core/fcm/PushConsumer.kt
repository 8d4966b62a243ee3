package com.telvaro.tribu.core.fcm

import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.chat.IMessagesProvider

/**
 * A chat push tells the open chat screens (push event on the messages subject) and refreshes the
 * unread counters.
 */
class PushConsumer(
    private val chatInteractor: IChatInteractor,
    private val messagesProvider: IMessagesProvider
) : IPushConsumer {

    override fun onChatPushReceived() {
        messagesProvider.notifyPushReceived()
        chatInteractor.updateUnreadMessagesCount()
    }
}
