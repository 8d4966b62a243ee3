/*
 * Declares the signed-in user's profile operations as RxJava Observables: loading and updating the
 * profile, roles, gender options, terms acceptance, address management, logout, account deletion
 * and home feed actions. The address methods pass whole UserAddress objects or paging values, so
 * no user id appears in them.
 */
package com.telvaro.tribu.core.api.profile;

import androidx.fragment.app.FragmentActivity;

import com.telvaro.tribu.core.api.base.ApiPaginatedData;
import com.telvaro.tribu.core.api.base.BaseApiInteractor;
import com.telvaro.tribu.core.model.ExtendedGender;
import com.telvaro.tribu.core.model.HomeMenuActions;
import com.telvaro.tribu.core.model.UserAddress;
import com.telvaro.tribu.core.model.UserRoles;
import com.telvaro.tribu.core.model.room.profile.model.Profile;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import retrofit2.Response;

public interface IProfileInteractor extends BaseApiInteractor {

    Observable<Profile> getProfile();

    Observable<Response<UserRoles>> userRoles();

    Observable<Response<List<ExtendedGender>>> getGenders();

    Observable<Response<Void>> acceptTerms();

    Observable<ApiPaginatedData<UserAddress>> getUserAddresses(int offset, int limit);

    Observable<Response<UserAddress>> addUserAddress(UserAddress userAddress);

    Observable<Response<Object>> removeUserAddress(UserAddress userAddress);

    Observable<Response<UserAddress>> editUserAddress(UserAddress userAddress);

    /**
     * Yields a Boolean rather than a Response, unlike the other write operations here.
     */
    Observable<Boolean> logOut();

    /**
     * extendedGender is boxed and may be null. The image goes as a File alongside the text fields.
     */
    Observable<Response<Profile>> updateProfile(String firstName, String lastName, String birthday, String address, Integer extendedGender, String phone,
                                                String email, String identityNumber, File profileImagePath, boolean deleteImage);

    /**
     * The only method here whose argument is an Android component instead of a plain value.
     */
    Observable<Response<Profile>> updateProfileTimeZone(FragmentActivity activity);

    Observable<Response<Void>> deleteAccount();

    Observable<HomeMenuActions> getFeedActions();
}
