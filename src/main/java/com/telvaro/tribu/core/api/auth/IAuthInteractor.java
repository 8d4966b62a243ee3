/*
 * Higher-level auth operations that take plain values such as phone numbers, codes and a file
 * instead of request bodies. They return the same Response-wrapped observables as the service
 * layer. saveUser is the only member with no observable result; it takes a profile together with
 * its token.
 */
package com.telvaro.tribu.core.api.auth;

import android.content.Context;

import com.telvaro.tribu.core.api.auth.model.LoginResponse;
import com.telvaro.tribu.core.api.auth.model.SendCodeResponse;
import com.telvaro.tribu.core.api.auth.model.SignupCodeResponse;
import com.telvaro.tribu.core.api.auth.model.WebSocketTokenResponse;
import com.telvaro.tribu.core.api.base.BaseApiInteractor;
import com.telvaro.tribu.core.model.room.profile.model.Profile;

import io.reactivex.Observable;

import java.io.File;

import retrofit2.Response;

public interface IAuthInteractor extends BaseApiInteractor {

    Observable<Response<LoginResponse>> login(String phoneNumber, String code);
    Observable<Response<LoginResponse>> createAccount(String phoneNumber, String name, String lastName, File file);
    /**
     * Unlike the other calls, this one also needs a Context and two flags besides the phone
     * number.
     */
    Observable<Response<SendCodeResponse>> getLoginCode(String phoneNumber, boolean useWhatsapp, boolean useSms, Context context);
    Observable<Object> logOut();
    void saveUser(Profile profile, String token);
    Observable<Response<WebSocketTokenResponse>> getWebSocketToken();
    Observable<Response<SignupCodeResponse>> confirmLoginCode(String phoneNumber, String code);

}
