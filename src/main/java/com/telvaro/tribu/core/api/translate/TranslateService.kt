/*
 * Declares the Retrofit endpoints for translation and language detection. Every argument,
 * including the key, is sent as a URL query parameter on a POST.
 */
package com.telvaro.tribu.core.api.translate

import com.telvaro.tribu.core.api.translate.model.detection.DetectionData
import com.telvaro.tribu.core.api.translate.model.translate.TranslationData
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Query

interface TranslateService {
    /**
     * Returning Response inside the Observable makes non-2xx statuses arrive as values to check,
     * not as stream errors.
     */
    @POST("/language/translate/v2")
    fun translate(@Query("key") key: String
                  , @Query("q") text: String
                  , @Query("target") langCode: String
                  , @Query("source") source: String?
                  , @Query("format") format: String ="text")
            : Observable<Response<TranslationData>>

    /**
     * Because it returns Response, a non-2xx status does not throw, so callers must check
     * isSuccessful.
     */
    @POST("/language/translate/v2/detect")
    suspend fun detectlanguage(@Query("key") key: String,
    @Query("q") text: String?)
            : Response<DetectionData>
}
