package com.telvaro.tribu.core.model.room;

import io.reactivex.Single;

/**
 * Common DAO operations, typed to one entity class.
 */
public interface BaseDao<T> {

    void add(T entity);

    /**
     * A Single emits either one entity or an error, and has no empty outcome.
     */
    Single<T> getById(int id);
}
