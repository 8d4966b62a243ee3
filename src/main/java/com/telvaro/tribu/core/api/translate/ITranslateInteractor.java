package com.telvaro.tribu.core.api.translate;

import com.telvaro.tribu.core.api.base.BaseApiInteractor;
import com.telvaro.tribu.core.api.translate.model.translate.TranstaionData;

import io.reactivex.Observable;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

public interface ITranslateInteractor extends BaseApiInteractor {
    /**
     * This is a suspending call seen from Java, so the String result is delivered through the
     * continuation.
     */
    Object detectLanguage(String type, Continuation<? super String> continuation);

    Observable<Response<TranstaionData>> translateText(String text, String targetLanguage);
}
