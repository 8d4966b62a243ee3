/*
 * Device operations: registering or updating a device from a token, plus configuration fetches
 * that are either returned as an observable or started with no result returned.
 */
package com.telvaro.tribu.core.api.device;

import com.telvaro.tribu.core.api.device.model.Configuration;
import com.telvaro.tribu.core.fcm.model.Device;

import io.reactivex.Observable;

import retrofit2.Response;

public interface IDeviceInteractor {

    Observable<Response<Device>> registerDevice(String token);

    Observable<Response<Device>> updateDevice(String gcmToken, String languageCode);

    Observable<Response<Configuration>> getDeviceConfigurationObservable();

    void getDeviceConfiguration();

    void getAwsConfig();
}
