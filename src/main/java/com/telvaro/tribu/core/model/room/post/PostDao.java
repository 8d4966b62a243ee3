/*
 * Room queries for the posts table, overriding the inherited lookup by id.
 */
package com.telvaro.tribu.core.model.room.post;

import androidx.room.Dao;
import androidx.room.Query;

import com.telvaro.tribu.core.model.room.BaseDao;
import com.telvaro.tribu.core.model.room.post.model.Post;

import io.reactivex.Single;

/**
 * Applies the BaseDao operations to Post.
 */
@Dao
public interface PostDao extends BaseDao<Post> {

    /**
     * When no post matches, Room's Single ends with an error instead of a value.
     */
    @Override
    @Query("SELECT * FROM posts WHERE id = :id LIMIT 1")
    Single<Post> getById(int id);
}
