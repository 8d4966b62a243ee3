/*
 * Holds a value and pushes each new one into a BehaviorSubject that starts with the default value.
 */
package com.telvaro.tribu.core.util

import io.reactivex.subjects.BehaviorSubject

class Variable<T : Any>(private val defaultValue: T) {

    private var value: T = defaultValue

    private val observable = BehaviorSubject.createDefault(value)

    fun setValue(value: T) {
        this.value = value
        observable.onNext(value)
    }
}
