/*
 * Navigation callback that leaves an admin's profile for a chat room.
 */
package com.telvaro.tribu.ui.fragment.chat.adminprofile;

import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;

public interface ChatAdminProfileRouter {

    void openPersonalChat(ChatRoom chatRoom);
}
