package com.telvaro.tribu.core.model.room;

import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import io.reactivex.Single;

/**
 * Common DAO operations, typed to one entity class.
 */
public interface BaseDao<T> {

    /**
     * Adding an entity whose key is already stored replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void add(T entity);

    /**
     * A Single emits either one entity or an error, and has no empty outcome.
     */
    Single<T> getById(int id);
}
