/*
 * Retrofit API that posts one analytics event body and exposes the reply as an untyped Observable.
 */
package com.telvaro.tribu.core.api.analytics;

import com.telvaro.tribu.core.api.analytics.model.AnalyticsBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AnalyticsService {

    @POST("analytics/events/")
    Observable<Object> logEvent(@Body AnalyticsBody body);

}
