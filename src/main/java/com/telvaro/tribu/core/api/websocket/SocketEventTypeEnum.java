/*
 * Kinds of websocket event: connection lifecycle states, failure and an incoming message.
 */
package com.telvaro.tribu.core.api.websocket;

public enum SocketEventTypeEnum {

    OPEN,
    CLOSING,
    CLOSED,
    FAILURE,
    MESSAGE

}
