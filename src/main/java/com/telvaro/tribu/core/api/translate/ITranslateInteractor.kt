package com.telvaro.tribu.core.api.translate

import com.telvaro.tribu.core.api.base.BaseApiInteractor
import com.telvaro.tribu.core.api.translate.model.translate.TranslationData

import io.reactivex.Observable

import retrofit2.Response

interface ITranslateInteractor : BaseApiInteractor {
    /**
     * Suspends until the language of the text is known and returns its code.
     */
    suspend fun detectLanguage(text: String?): String

    fun translateText(text: String, source: String?): Observable<Response<TranslationData>>
}
