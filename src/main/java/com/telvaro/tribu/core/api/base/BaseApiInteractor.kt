package com.telvaro.tribu.core.api.base

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.Response

/**
 * Common part of every interactor: runs a request and hands its result to plain callbacks.
 */
interface BaseApiInteractor {

    /**
     * Subscribes on the io scheduler and calls back on the main thread. A 2xx response gives its
     * body (null when empty) to success; any other status, or a failed call, gives an ApiError
     * carrying the status code and the server's error body to error. The subscription is kept by
     * the interactor until its shared disposable is cleared.
     */
    fun <T> load(
        observable: Observable<Response<T>>,
        success: (T?) -> Unit,
        error: (ApiError) -> Unit = {}
    ): Disposable
}
