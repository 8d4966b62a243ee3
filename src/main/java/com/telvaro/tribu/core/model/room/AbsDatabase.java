/*
 * Room database over the chat, post, profile and user tables, shared as one lazily built instance.
 * Callers get it from getInstance and reach each table through the DAO accessors.
 */
package com.telvaro.tribu.core.model.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.telvaro.tribu.core.model.room.chat.ChatDao;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;
import com.telvaro.tribu.core.model.room.post.PostDao;
import com.telvaro.tribu.core.model.room.post.model.Post;
import com.telvaro.tribu.core.model.room.profile.ProfileDao;
import com.telvaro.tribu.core.model.room.profile.model.Profile;
import com.telvaro.tribu.core.model.room.user.User;
import com.telvaro.tribu.core.model.room.user.UserDao;
import com.telvaro.tribu.core.util.RoomMigrationKt;

/**
 * Version 8 matches the target of the last migration. Converters handles column types that Room
 * cannot store directly.
 */
@Database(entities = {ChatRoom.class, Post.class, Profile.class, User.class}, version = 8, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AbsDatabase extends RoomDatabase {

    // Volatile so that a thread reading outside the lock sees a fully built instance once another
    // thread publishes it.
    private static volatile AbsDatabase instance;

    public abstract ChatDao chatDao();

    public abstract PostDao postDao();

    public abstract ProfileDao profileDao();

    public abstract UserDao userDao();

    /**
     * The one database of the app ("tribu_DB"), opened on first use. Stored databases from schema
     * version 4 on are migrated; main-thread queries are allowed.
     */
    public static AbsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AbsDatabase.class) {
                // Rechecked under the lock because two threads can both pass the first null test.
                // Only the first thread to enter builds the database, and the second returns that
                // result.
                if (instance == null) {
                    // Uses the application context so the shared instance does not keep whatever
                    // shorter-lived context the caller passed.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AbsDatabase.class, "tribu_DB")
                            .addMigrations(
                                    RoomMigrationKt.getMIGRATION_4_5(),
                                    RoomMigrationKt.getMIGRATION_5_6(),
                                    RoomMigrationKt.getMIGRATION_6_7(),
                                    RoomMigrationKt.getMIGRATION_7_8())
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
