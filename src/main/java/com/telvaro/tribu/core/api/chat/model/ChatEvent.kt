/*
 * Wraps each kind of chat event in its own sealed subclass, and each subclass carries a distinct
 * fixed type number from 1 to 8. Consumers can branch on either the subclass or the number. Only
 * Message and DeleteMessage expose their data; History, Error and UnreadCounter keep their
 * payloads private.
 */
package com.telvaro.tribu.core.api.chat.model

import com.telvaro.tribu.core.model.room.chat.model.ChatMessage

sealed interface ChatEvent {
    val type: Int

    class Message(val message: ChatMessage) : ChatEvent {
        override fun toString(): String {
            return "Message(message=$message)"
        }

        override val type = 1
    }

    class History(private val chatHistory: ChatHistory) : ChatEvent {
        override val type = 2
    }

    class Error(private val throwable: Throwable) : ChatEvent {
        override val type = 3
    }

    class Lifecycle : ChatEvent {
        override val type = 4
    }

    class UnreadCounter(private val counter: ChatCounter) : ChatEvent {
        override val type = 5
    }

    class MarkedAsRead : ChatEvent {
        override val type: Int = 6
    }

    class PushNotification : ChatEvent {
        override val type = 7
    }

    class DeleteMessage(val roomId: Int, val msgId: Int) : ChatEvent {
        override fun toString(): String {
            return "Message(room=$roomId, messageId=$msgId)"
        }

        override val type = 8
    }
}
