/*
 * Retrofit endpoints for phone-based authentication: requesting and verifying codes, logging in
 * and out, multipart sign-up, and fetching a web socket token. Most calls wrap the body in
 * Response so callers can read the HTTP status and headers. logOut returns an untyped body
 * instead.
 */
package com.telvaro.tribu.core.api.auth;

import com.telvaro.tribu.core.api.auth.model.LoginResponse;
import com.telvaro.tribu.core.api.auth.model.SendCodeResponse;
import com.telvaro.tribu.core.api.auth.model.SignupCodeResponse;
import com.telvaro.tribu.core.api.auth.model.WebSocketTokenResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AuthService {

    /**
     * Only this request carries the fixed Client header; the caller's location value is added as a
     * per-call header.
     */
    @Headers("Client: Android")
    @POST("auth/phone/send_verify_code/")
    Observable<Response<SendCodeResponse>> sendCode(@Body RequestBody body, @Header("Location-ID") String location);

    @POST("auth/phone/login/")
    Observable<Response<LoginResponse>> login(@Body RequestBody body);

    @POST("auth/logout/")
    Observable<Object> logOut(@Body RequestBody body);

    /**
     * Each profile field travels as its own multipart part, so the image goes alongside the text
     * fields in one request.
     */
    @Multipart
    @POST("auth/phone/sign_up/")
    Observable<Response<LoginResponse>> register(
            @Part MultipartBody.Part firstName,
            @Part MultipartBody.Part lastName,
            @Part MultipartBody.Part phoneNumber,
            @Part MultipartBody.Part location,
            @Part MultipartBody.Part image
    );

    @GET("auth/get_ws_token")
    Observable<Response<WebSocketTokenResponse>> getWebSocketToken();

    @POST("auth/phone/signup_code_verification/")
    Observable<Response<SignupCodeResponse>> sendCodeVerification(@Body RequestBody body);


}
