package com.telvaro.tribu.core.api.websocket

import com.telvaro.tribu.core.api.websocket.entities.SocketEvent
import com.telvaro.tribu.core.api.websocket.entities.SocketFailureEvent
import com.telvaro.tribu.core.api.websocket.entities.SocketMessageEvent
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import io.reactivex.subjects.UnicastSubject
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * One OkHttp WebSocket whose listener callbacks are exposed as Observables. connect() may be
 * called before anyone subscribes: the lifecycle streams replay their last event and the message
 * stream buffers until its single subscriber arrives.
 */
class RxWebSocket(private val url: String, private val client: OkHttpClient = defaultClient) {

    private val openSubject: Subject<SocketEvent> = BehaviorSubject.create<SocketEvent>().toSerialized()
    private val closingSubject: Subject<SocketEvent> = BehaviorSubject.create<SocketEvent>().toSerialized()
    private val closedSubject: Subject<SocketEvent> = BehaviorSubject.create<SocketEvent>().toSerialized()
    private val failureSubject: Subject<SocketFailureEvent> =
        BehaviorSubject.create<SocketFailureEvent>().toSerialized()
    private val messageSubject: Subject<SocketMessageEvent> =
        UnicastSubject.create<SocketMessageEvent>().toSerialized()

    @Volatile
    private var webSocket: WebSocket? = null

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            openSubject.onNext(SocketEvent(SocketEventTypeEnum.OPEN))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            messageSubject.onNext(SocketMessageEvent(text))
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            messageSubject.onNext(SocketMessageEvent(bytes))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            closingSubject.onNext(SocketEvent(SocketEventTypeEnum.CLOSING))
            // Answers the server's close frame so the socket can finish closing.
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            closedSubject.onNext(SocketEvent(SocketEventTypeEnum.CLOSED))
            messageSubject.onComplete()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            failureSubject.onNext(SocketFailureEvent(t, response))
            messageSubject.onComplete()
        }
    }

    /** Opens the connection; the result arrives through onOpen() or onFailure(). */
    fun connect() {
        if (webSocket == null) {
            webSocket = client.newWebSocket(Request.Builder().url(url).build(), listener)
        }
    }

    fun onOpen(): Observable<SocketEvent> = openSubject

    fun onClosing(): Observable<SocketEvent> = closingSubject

    fun onClosed(): Observable<SocketEvent> = closedSubject

    fun onFailure(): Observable<SocketFailureEvent> = failureSubject

    /** Incoming frames; only one subscriber is allowed. */
    fun onMessage(): Observable<SocketMessageEvent> = messageSubject

    /** false when the socket is not connected or is closing, or its send queue is full. */
    fun sendMessage(message: String): Boolean = webSocket?.send(message) ?: false

    /** Starts a normal close; false when there is no socket or it was already closing. */
    fun close(): Boolean {
        val socket = webSocket ?: return false
        webSocket = null
        return socket.close(NORMAL_CLOSURE, null)
    }

    companion object {
        private const val NORMAL_CLOSURE = 1000

        private val defaultClient: OkHttpClient by lazy {
            OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
        }
    }
}
