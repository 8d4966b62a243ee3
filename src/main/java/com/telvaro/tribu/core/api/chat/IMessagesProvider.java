/*
 * Chat socket contract: open a socket by URL for an event stream, close it, sync by chat id,
 * delete messages and expose the event subject.
 */
package com.telvaro.tribu.core.api.chat;

import com.telvaro.tribu.core.api.chat.model.ChatEvent;

import io.reactivex.Observable;

public interface IMessagesProvider {
    Observable<ChatEvent> openChatWebSocket(String url);

    void closeChatWebSocket();

    Observable<Boolean> syncChatSocket(int chatId);

    void notifyPushReceived();

    void deleteMessage(int chatId, int messageId);

    Observable<ChatEvent> getChatSubject();
}
