/*
 * Event that carries one ChatType, fixed at construction and never changed afterward.
 */
package com.telvaro.tribu.core.model.event;

import com.telvaro.tribu.core.model.room.chat.model.ChatType;

public final class NavigateToChatsEvent {
    private final ChatType type;

    public NavigateToChatsEvent(ChatType type) {
        this.type = type;
    }
}
