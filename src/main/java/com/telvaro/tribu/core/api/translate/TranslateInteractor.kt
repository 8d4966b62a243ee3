/*
 * Wraps the translation web service for callers. translateText returns an Observable that
 * subscribes on the IO scheduler and delivers on the Android main thread. detectLanguage is a
 * suspend call that resolves to a single language code.
 */
package com.telvaro.tribu.core.api.translate

import android.content.res.Resources
import com.google.gson.Gson
import com.telvaro.general.R
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.api.translate.model.translate.TranslationData
import com.telvaro.tribu.core.preference.PersistencePreference
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class TranslateInteractor(
    disposable: CompositeDisposable, gson: Gson,
    private val resources: Resources,
    private val service: TranslateService
) :
    BaseApiManager(disposable, gson, resources),
    ITranslateInteractor {

    override fun translateText(text: String, source: String?): Observable<Response<TranslationData>> {
        // The target language is read from PersistencePreference on each call, so a changed
        // selection applies to the next request. A null source omits that query parameter.
        return service.translate(resources.getString(R.string.google_maps_key), text,
            PersistencePreference.selectedLanguageCode, source
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override suspend fun detectLanguage(text: String?):String {
        val key =resources.getString(R.string.google_maps_key)
        var language = "en"
        val response = service.detectlanguage(key,text)
        if (response.isSuccessful){
            // Takes the first entry of the first detection list. A failed response, missing body,
            // empty list or null language all leave the "en" fallback.
            language = response.body()?.data?.detections?.firstOrNull()?.firstOrNull()?.language ?: "en"
        }
        return language
    }
}
