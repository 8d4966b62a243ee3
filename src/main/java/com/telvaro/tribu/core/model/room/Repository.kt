package com.telvaro.tribu.core.model.room

import io.reactivex.Observable
import io.reactivex.Single

/**
 * This is a generic class to create every other needed Disk manager class.
 */
open class Repository<T>(private val dao: BaseDao<T>) {

    /**
     * Add a [T] item to the local Db.
     * @param object the item to be added.
     * @see [Observable]
     */
    open fun add(`object`: T): Observable<T> {
        // dao.add runs only on subscription, on the subscriber's scheduler. The same item is
        // emitted after the insert.
        return Observable.just(`object`).doOnNext { item ->
            dao.add(item)
        }
    }

    open fun getById(id: Int): Single<T> {
        return dao.getById(id)
    }
}
