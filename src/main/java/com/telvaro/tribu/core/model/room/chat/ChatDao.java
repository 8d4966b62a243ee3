/*
 * Room DAO for chat rooms, which inherits the replace-on-conflict insert.
 */
package com.telvaro.tribu.core.model.room.chat;

import androidx.room.Dao;
import androidx.room.Query;

import com.telvaro.tribu.core.model.room.BaseDao;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;

import io.reactivex.Single;

@Dao
public interface ChatDao extends BaseDao<ChatRoom> {

    /**
     * Looks up a row by id in the chats table. Room's Single signals an error when no row matches.
     */
    @Override
    @Query("SELECT * FROM chats WHERE id = :id LIMIT 1")
    Single<ChatRoom> getById(int id);
}
