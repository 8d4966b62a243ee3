package com.telvaro.tribu.core.model.room;

import androidx.room.RoomDatabase;

import com.telvaro.tribu.core.model.room.chat.ChatDao;
import com.telvaro.tribu.core.model.room.post.PostDao;
import com.telvaro.tribu.core.model.room.profile.ProfileDao;
import com.telvaro.tribu.core.model.room.user.UserDao;

/**
 * Abstract so Room can generate the concrete database and each DAO implementation returned below.
 */
public abstract class AbsDatabase extends RoomDatabase {

    public abstract ChatDao chatDao();

    public abstract PostDao postDao();

    public abstract ProfileDao profileDao();

    public abstract UserDao userDao();
}
