/*
 * Wraps one WebSocket failure as a SocketEvent of type FAILURE. RxWebSocket emits it on its
 * failure stream, carrying the throwable and, when present, the response.
 */
package com.telvaro.tribu.core.api.websocket.entities;

import com.telvaro.tribu.core.api.websocket.SocketEventTypeEnum;

import okhttp3.Response;

/**
 * A failed socket: the exception OkHttp reported and the HTTP response, if one arrived.
 */
public class SocketFailureEvent extends SocketEvent {

    private final Throwable exception;
    /**
     * Null when OkHttp's onFailure gave no response.
     */
    private final Response response;

    public SocketFailureEvent(Throwable exception, Response response) {
        super(SocketEventTypeEnum.FAILURE);
        this.exception = exception;
        this.response = response;
    }

    public Throwable getException() {
        return exception;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // A null response prints as null.
        return "SocketFailureEvent{exception=" + exception + ", response=" + response + '}';
    }
}
