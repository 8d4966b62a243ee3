package com.telvaro.tribu.core.model.room.chat;

import com.telvaro.tribu.core.model.room.BaseDao;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;

/**
 * Applies the BaseDao operations to ChatRoom and adds none of its own.
 */
public interface ChatDao extends BaseDao<ChatRoom> {

}
