/*
 * Base websocket event holding only its type, which is fixed at construction; toString prints the
 * type, and no getter exposes it.
 */
package com.telvaro.tribu.core.api.websocket.entities;

import com.telvaro.tribu.core.api.websocket.SocketEventTypeEnum;

public class SocketEvent {

    //---------------- VARS ----------------

    private final SocketEventTypeEnum type;

    //---------------- CONSTRUCTOR ----------------

    public SocketEvent(SocketEventTypeEnum type) {
        this.type = type;
    }


    //---------------- TO STRING ----------------

    @Override
    public String toString() {
        return "SocketEvent{" +
                "type=" + type +
                '}';
    }

}
