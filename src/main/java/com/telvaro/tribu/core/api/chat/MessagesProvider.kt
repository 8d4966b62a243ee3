package com.telvaro.tribu.core.api.chat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvaro.tribu.core.api.chat.model.ChatCounter
import com.telvaro.tribu.core.api.chat.model.ChatEvent
import com.telvaro.tribu.core.api.chat.model.ChatHistory
import com.telvaro.tribu.core.api.websocket.RxWebSocket
import com.telvaro.tribu.core.api.websocket.entities.SocketMessageEvent
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject
import timber.log.Timber
import com.telvaro.tribu.core.serverUrl

/**
 * Holds at most one socket and republishes its events on a single PublishSubject. Nothing is
 * replayed, so subscribers see only events after they subscribe.
 */
class MessagesProvider(private val gson: Gson) : IMessagesProvider {

    private val chatSubject: PublishSubject<ChatEvent> = PublishSubject.create()

    private var rxWebSocket: RxWebSocket? = null

    /** The connect posted to the main thread; a close before it runs drops it. */
    private var connecting: Disposable? = null

    override fun getChatSubject(): PublishSubject<ChatEvent> {
        return chatSubject
    }

    /**
     * Returns chatSubject at once, before the connection exists. The socket is built later on the
     * main thread.
     */
    override fun openChatWebSocket(key: String): Observable<ChatEvent> {
        connecting = Observable.just(key)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { apiKey ->
                val rxWs = RxWebSocket(serverUrl("wss://chat-api.example/chat/ws/?token=") + apiKey)
                rxWs.connect()

                rxWs.onOpen()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Tells subscribers the socket is open.
                        chatSubject.onNext(ChatEvent.Lifecycle())
                        Timber.i("WebSocket opened.")
                    }, { e ->
                        Timber.e(e, "Error WebSocket opened.")
                    })

                rxWs.onClosed()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Timber.i("WebSocket closed.")
                    }, { e ->
                        Timber.e(e, "Error WebSocket closed.")
                    })

                rxWs.onClosing()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Timber.i("WebSocket is closing.")
                    }, { e ->
                        Timber.e(e, "Error WebSocket closing")
                    })

                // Parsing runs on the main thread. If parseMessage throws, for example on
                // malformed JSON, this subscription ends and later frames are not forwarded.
                rxWs.onMessage()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { e -> parseMessage(e) }
                    .subscribe({ messageEvent ->
                        chatSubject.onNext(messageEvent)
                    }, { e ->
                        Timber.e(e, "Error receiving message")
                    })

                rxWs.onFailure()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { failure -> chatSubject.onNext(ChatEvent.Error(failure.exception)) }
                    .subscribe({ failure ->
                        Timber.e("WebSocket failure! ${failure.exception}")
                    }, { e ->
                        Timber.e(e, "WebSocket failure! ")
                    })

                // Set only after all listeners are attached. Until then sends return false.
                rxWebSocket = rxWs
            }
        return chatSubject
    }

    override fun closeChatWebSocket() {
        connecting?.dispose()
        try {
            rxWebSocket?.close()
        } catch (e: RuntimeException) {
            Timber.e(e, "WebSocket close failure!")
        } finally {
            // Cleared even if close throws, so later sends report false instead of using a stale
            // socket.
            rxWebSocket = null
        }
    }

    private fun parseMessage(event: SocketMessageEvent): ChatEvent {
        // A null text gives a null action, which falls through to the Error branch. A missing
        // "action" key makes getString throw.
        val json = if (event.text != null) JSONObject(event.text) else null
        return when (json?.getString("action")) {
            "msg" -> {
                val message = gson.fromJson(event.text, ChatMessage::class.java)
                // Each incoming message also sends an unread_counters request. Its send result is
                // ignored.
                unreadCountersSocket()
                ChatEvent.Message(message)
            }

            "unread_counters" -> {
                val message = gson.fromJson(event.text, ChatCounter::class.java)
                ChatEvent.UnreadCounter(message)
            }

            "history" -> {
                val history = gson.fromJson(event.text, ChatHistory::class.java)
                ChatEvent.History(history)
            }

            "mark_as_read" -> {
                unreadCountersSocket()
                ChatEvent.MarkedAsRead()
            }

            "message_deleted" -> {
                // json cannot be null here because an action was matched. A missing room_id or
                // msg_id throws.
                return ChatEvent.DeleteMessage(
                    roomId = json!!.getInt("room_id"),
                    msgId = json.getInt("msg_id")
                )
            }

            else -> ChatEvent.Error(IllegalArgumentException("Unknown chat action type"))
        }
    }


    /**
     * Sends, for id 5, {"action":"sync","room_id":5}.
     */
    override fun syncChatSocket(id: Int): Observable<Boolean> {
        val jsonObj = JsonObject().apply {
            addProperty("action", "sync")
            addProperty("room_id", id)
        }

        return sendChatMessage(jsonObj.toString())
    }

    private fun sendChatMessage(message: String): Observable<Boolean> {
        // false when no socket is held.
        val result = rxWebSocket?.sendMessage(message) ?: false
        return Observable.just(result)
    }

    private fun unreadCountersSocket(): Observable<Boolean> {
        val jsonObj = JsonObject().apply {
            addProperty("action", "unread_counters")
        }

        return sendChatMessage(jsonObj.toString())
    }

    override fun deleteMessage(roomId: Int, msgId: Int) {
        val jsonObj = JsonObject().apply {
            addProperty("action", "delete_msg")
            addProperty("room_id", roomId)
            addProperty("msg_id", msgId)
        }

        // The send result is dropped, so a failed delete goes unreported.
        sendChatMessage(jsonObj.toString())
    }

    /**
     * Push notifications use the same subject as socket events.
     */
    override fun notifyPushReceived() {
        chatSubject.onNext(ChatEvent.PushNotification())
    }
}
