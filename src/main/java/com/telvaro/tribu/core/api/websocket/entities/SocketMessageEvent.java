/*
 * A MESSAGE event carrying either a text or a binary payload, where each constructor fills one
 * field and sets the other to null. Only the text has a getter, and the bytes appear only in
 * toString.
 */
package com.telvaro.tribu.core.api.websocket.entities;

import com.telvaro.tribu.core.api.websocket.SocketEventTypeEnum;

import okio.ByteString;

public class SocketMessageEvent extends SocketEvent {

    //---------------- VARS ----------------

    private final String text;
    private final ByteString bytes;


    //---------------- CONSTRUCTOR ----------------

    public SocketMessageEvent(String message) {
        super(SocketEventTypeEnum.MESSAGE);
        text = message;
        bytes = null;
    }

    public SocketMessageEvent(ByteString message) {
        super(SocketEventTypeEnum.MESSAGE);
        text = null;
        bytes = message;
    }


    //---------------- GETTERS ----------------

    public String getText() {
        return text;
    }

    /**
     * The check looks at bytes alone, so an event built from a null ByteString also reports text,
     * and getText then returns null.
     */
    public boolean isText() {
        return bytes == null;
    }

    //---------------- TO STRING ----------------

    @Override
    public String toString() {
        return "SocketMessageEvent{" +
                "text='" + text + '\'' +
                ", bytes=" + bytes +
                '}';
    }
}
