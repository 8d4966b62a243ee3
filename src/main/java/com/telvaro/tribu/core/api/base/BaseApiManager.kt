package com.telvaro.tribu.core.api.base

import android.content.res.Resources
import com.google.gson.Gson
import com.telvaro.general.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Base of the interactors: holds the shared disposable, the Gson that reads error bodies and the
 * resources for the default error texts.
 */
abstract class BaseApiManager(
    private val disposable: CompositeDisposable,
    private val gson: Gson,
    private val resources: Resources
) : BaseApiInteractor {

    override fun <T> load(
        observable: Observable<Response<T>>,
        success: (T?) -> Unit,
        error: (ApiError) -> Unit
    ): Disposable {
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) success(response.body()) else error(parseError(response))
            }, { throwable ->
                error(toApiError(throwable))
            })
            .also { disposable.add(it) }
    }

    /**
     * Reads the error body of a failed response; an empty or non-JSON body keeps only the status.
     */
    protected fun parseError(response: Response<*>): ApiError {
        val body = try {
            response.errorBody()?.string()
        } catch (e: IOException) {
            null
        }
        val parsed = try {
            if (body.isNullOrBlank()) null else gson.fromJson(body, ApiError::class.java)
        } catch (e: RuntimeException) {
            null
        }
        // A body with no readable message still gets the generic text.
        val apiError = if (parsed != null && parsed.toString().isNotEmpty()) parsed
        else ApiError(resources.getString(R.string.error_something_went_wrong), parsed?.apiErrorBody)
        apiError.statusCode = response.code()
        return apiError
    }

    /**
     * An HttpException is read like a failed response; an IOException is a network failure and
     * keeps its own message when it has one (SSLIOException carries a readable one).
     */
    protected fun toApiError(throwable: Throwable): ApiError = when (throwable) {
        is ApiError -> throwable
        is HttpException -> throwable.response()?.let { parseError(it) }
            ?: ApiError(throwable.message(), statusCode = throwable.code())
        is SSLIOException -> ApiError(throwable.message, cause = throwable)
        is IOException -> ApiError(resources.getString(R.string.network_error_default), cause = throwable)
        else -> ApiError(
            throwable.message ?: resources.getString(R.string.error_something_went_wrong),
            cause = throwable
        )
    }
}
