/*
 * Navigation out of the chat admin list, either to one admin's profile or to a chat room.
 */
package com.telvaro.tribu.ui.fragment.chat.adminslist;

import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;

public interface ChatAdminsListingRouter {

    void openAdminProfile(AdminProfileModel admin);

    void openPersonalChat(ChatRoom chatRoom);
}
