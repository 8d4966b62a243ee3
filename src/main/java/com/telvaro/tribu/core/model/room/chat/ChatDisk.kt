/*
 * Adds nothing to Repository, so it offers only add and getById, backed by the given ChatDao.
 */
package com.telvaro.tribu.core.model.room.chat

import com.telvaro.tribu.core.model.room.Repository
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom

class ChatDisk(private val chatDao: ChatDao): Repository<ChatRoom>(chatDao) {

}
