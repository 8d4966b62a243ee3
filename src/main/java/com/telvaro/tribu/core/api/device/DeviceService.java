/*
 * Retrofit endpoints that register and update a device record and fetch general and AWS
 * configuration. Each result is wrapped in Response so status codes are visible.
 */
package com.telvaro.tribu.core.api.device;

import com.telvaro.tribu.core.api.device.model.AwsConfig;
import com.telvaro.tribu.core.api.device.model.Configuration;
import com.telvaro.tribu.core.fcm.model.Device;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DeviceService {

    @POST("devices/")
    Observable<Response<Device>> registerDevice(@Body RequestBody body);

    @GET("configuration/")
    Observable<Response<Configuration>> getConfiguration();

    @GET("configuration/aws/app/")
    Observable<Response<AwsConfig>> getAwsConfiguration();

    /**
     * The path id selects which device record the PATCH changes, and the body carries the changed
     * fields.
     */
    @PATCH("devices/{id}/")
    Observable<Response<Device>> updateDevice(@Path("id") int deviceId, @Body RequestBody body);

}
