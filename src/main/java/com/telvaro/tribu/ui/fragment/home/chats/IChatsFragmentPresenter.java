/*
 * Single callback through which a selected ChatRoom reaches the chat presenter.
 */
package com.telvaro.tribu.ui.fragment.home.chats;

import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;

public interface IChatsFragmentPresenter {
    void onChatRoomSelected(ChatRoom chatRoom);
}
