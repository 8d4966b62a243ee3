/*
 * Retrofit endpoint definitions for user profile data: the profile, roles, gender options, feed
 * actions, addresses, terms acceptance and account deletion. User-scoped paths take the user id in
 * {pk} or {id}. For address edits and deletes, {pk} is the user and {id} the address. Profile
 * updates are multipart PATCHes, so an avatar file can travel with the text fields.
 */
package com.telvaro.tribu.core.api.profile;

import com.telvaro.tribu.core.api.base.ApiPaginatedData;
import com.telvaro.tribu.core.model.ExtendedGender;
import com.telvaro.tribu.core.model.HomeMenuActions;
import com.telvaro.tribu.core.model.UserAddress;
import com.telvaro.tribu.core.model.UserRoles;
import com.telvaro.tribu.core.model.room.profile.model.Profile;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProfileService {

    @GET("users/profile/")
    Observable<Response<Profile>> getProfile();

    /**
     * Each field is its own MultipartBody.Part. Retrofit omits a null part from the request, so a
     * field can be skipped by passing null.
     */
    @Multipart
    @PATCH("users/{id}/update/")
    Observable<Response<Profile>> updateProfile(@Path("id") int id,
                                                @Part MultipartBody.Part first_name,
                                                @Part MultipartBody.Part last_name,
                                                @Part MultipartBody.Part username,
                                                @Part MultipartBody.Part email,
                                                @Part MultipartBody.Part birth_date,
                                                @Part MultipartBody.Part city,
                                                @Part MultipartBody.Part country,
                                                @Part MultipartBody.Part gender,
                                                @Part MultipartBody.Part phone,
                                                @Part MultipartBody.Part website,
                                                @Part MultipartBody.Part bio,
                                                @Part MultipartBody.Part avatar);

    /**
     * The roles path needs the user id, while IProfileInteractor.userRoles takes no argument.
     */
    @GET("users/{pk}/roles/")
    Observable<Response<UserRoles>> getUserRoles(@Path("pk") int id);

    @GET("users/genders/")
    Observable<Response<List<ExtendedGender>>> getAvailableGenders();

    @GET("users/actions/")
    Observable<HomeMenuActions> getJoinedSettings();

    /**
     * Shorter overload of the same endpoint for names, username and avatar only. Java picks it by
     * argument count: 5 here versus 13 above.
     */
    @Multipart
    @PATCH("users/{id}/update/")
    Observable<Response<Profile>> updateProfile(
            @Path("id") int id,
            @Part MultipartBody.Part first_name,
            @Part MultipartBody.Part last_name,
            @Part MultipartBody.Part username,
            @Part MultipartBody.Part avatar);

    @DELETE("users/{pk}/addresses/{id}/")
    Observable<Response<Object>> deleteUserAddress(@Path("pk") int pk, @Path("id") int id);

    /**
     * limit precedes offset here, whereas IProfileInteractor.getUserAddresses takes offset first.
     */
    @GET("users/{pk}/addresses/")
    Observable<ApiPaginatedData<UserAddress>> getUserAddresses(@Path("pk") int id,
                                                               @Query("limit") int limit,
                                                               @Query("offset") int offset);

    @PATCH("users/{pk}/addresses/{id}/")
    Observable<Response<UserAddress>> editUserAddress(@Path("pk") int pk, @Path("id") int id,
                                                      @Body UserAddress userAddress);


    @POST("users/{pk}/addresses/")
    Observable<Response<UserAddress>> addUserAddress(@Path("pk") int id,
                                                     @Body UserAddress userAddress);


    /**
     * With Response<Void>, Retrofit discards the reply body, so only the status and headers are
     * read.
     */
    @POST("users/tou/accept/")
    Observable<Response<Void>> acceptTerms();

    @POST("users/delete/")
    Observable<Response<Void>> deleteAccount();
}
