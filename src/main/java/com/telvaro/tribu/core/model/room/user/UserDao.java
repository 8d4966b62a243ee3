/*
 * Gives Room access to stored User rows through the BaseDao operations, looked up by userId.
 */
package com.telvaro.tribu.core.model.room.user;

import androidx.room.Dao;
import androidx.room.Query;

import com.telvaro.tribu.core.model.room.BaseDao;

import io.reactivex.Single;

/**
 * Applies the BaseDao operations to User.
 */
@Dao
public interface UserDao extends BaseDao<User> {

    /**
     * Room makes the Single fail with an error when no row matches.
     */
    @Override
    @Query("SELECT * FROM users WHERE userId = :id LIMIT 1")
    Single<User> getById(int id);
}
