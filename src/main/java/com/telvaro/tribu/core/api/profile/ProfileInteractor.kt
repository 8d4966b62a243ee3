/*
 * Wraps a remote profile service and a local profile store behind IProfileInteractor, handing
 * callers Rx observables that usually run on an IO thread and deliver on the Android main thread.
 * Profile reads and full profile updates write the Profile the server returns into ProfileDisk,
 * and a profile read also sets the admin flag in ApplicationPreferences. Update, address and role
 * calls take the current profile id from ApplicationPreferences when the method is called, so that
 * id must already be set. Logging out clears Intercom, both preference stores and every database
 * table.
 */
package com.telvaro.tribu.core.api.profile

import android.content.Intent
import android.content.res.Resources

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.model.ExtendedGender
import com.telvaro.tribu.core.model.HomeMenuActions
import com.telvaro.tribu.core.model.UserAddress
import com.telvaro.tribu.core.model.UserRoles
import com.telvaro.tribu.core.model.room.AbsDatabase
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.AutofillPreference
import com.telvaro.tribu.ui.activity.main.MainActivity

import io.intercom.android.sdk.Intercom
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import retrofit2.Response

class ProfileInteractor constructor(disposable: CompositeDisposable, gson: Gson, resources: Resources, private val service: ProfileService, private val profileDisk: ProfileDisk, private val database: AbsDatabase) : BaseApiManager(disposable, gson, resources), IProfileInteractor {

    /**
     * Built once, when the interactor is constructed, and returned as it is by getProfile, so
     * every caller subscribes to this same chain.
     */
    private val profile: Observable<Profile> = service
            .getProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {

                // When the response has no body, both the admin flag update and the disk write are
                // skipped.
                if (it.body() != null) {
                    // The user counts as admin when any stored organization's id equals the
                    // profile's lastOrganizationId, and an empty organization list gives false.
                    val isAdmin = ApplicationPreferences.userOrganizations.any { org -> it.body()?.lastOrganizationId == org.id }
                    ApplicationPreferences.isUserAdmin = isAdmin

                    // Persist the fetched profile in the background
                    Observable
                            .create<Any> { subscriber ->
                                profileDisk.updateUser(it.body()!!)
                                // Completing right after the write ends the inner subscription, so
                                // the write never emits a value.
                                subscriber.onComplete()
                            }.subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe({ }, { })
                }

                // The profile is emitted without waiting for the background disk write to finish.
                return@map it.body()
            }


    override fun getProfile(): Observable<Profile> = profile

    override fun updateProfile(firstName: String?, lastName: String?, birthday: String?, address: String?, extendedGender: Int?, phone: String?, email: String?, identityNumber: String?, profileImagePath: File?, deleteImage: Boolean): Observable<Response<Profile>> {
        // Each optional text field becomes a form part only when its argument is non-null, and
        // otherwise the part passed to the service is null.
        val bname = if (birthday != null) {
            MultipartBody.Part.createFormData("birthday", birthday)
        } else null

        val addr = if (address != null) {
            MultipartBody.Part.createFormData("address", address)
        } else null

        // Gender is always sent, unlike the other optional fields, and a null value is sent as an
        // empty string.
        val extendedGenderMB = if (extendedGender != null) {
            MultipartBody.Part.createFormData("extended_gender", extendedGender.toString())
        } else {
            MultipartBody.Part.createFormData("extended_gender", "")
        }

        val phoneNum = if (phone != null) {
            MultipartBody.Part.createFormData("phone_number", phone)
        } else null

        val identity = if (identityNumber != null) {
            MultipartBody.Part.createFormData("israel_id", identityNumber)
        } else null

        val fname = if (firstName != null) {
            MultipartBody.Part.createFormData("first_name", firstName)
        } else null

        val lname = if (lastName != null) {
            MultipartBody.Part.createFormData("last_name", lastName)
        } else null

        val ename = if (email != null) {
            MultipartBody.Part.createFormData("email", email)
        } else null

        // The delete flag is always sent, as the literal text "true" or "false".
        val delete = MultipartBody.Part.createFormData("delete_image", if (deleteImage) "true" else "false")

        val profileImage: MultipartBody.Part? = if (profileImagePath != null) {
            // The image part takes the file's own name as its filename and is sent with the
            // multipart form media type.
            MultipartBody.Part.createFormData("image", profileImagePath.name, RequestBody.create(MultipartBody.FORM, profileImagePath))
        } else null

        val timeZone = DateTimeZone.getDefault()
        val timeZoneOffset = timeZone.getOffset(DateTime().millis)
        val seconds = timeZoneOffset / 1000
        // For a Joda DateTimeZone, toString returns the zone's id.
        val name = timeZone.toString()

        val tzName = MultipartBody.Part.createFormData("timezone_name", name)
        val tzOffset = MultipartBody.Part.createFormData("timezone_offset", seconds.toString())
        return service
                .updateProfile(ApplicationPreferences.currentProfileId, fname, lname, ename, bname, addr, extendedGenderMB, phoneNum, identity, delete, profileImage, tzName, tzOffset)
                .doOnNext {
                    if (it.body() != null)
                        profileDisk.updateUser(it.body()!!)
                }
    }

    override fun updateProfileTimeZone(context: FragmentActivity): Observable<Response<Profile>> {
        val localProfile: Profile
        try {
            // Blocks the calling thread until the local lookup of the current profile finishes or
            // fails.
            localProfile = profileDisk.getById(ApplicationPreferences.currentProfileId).blockingGet()
        } catch (exception: Exception) {
            // A failed lookup is handled as a lost session. It logs out of Intercom, clears both
            // preference stores and starts MainActivity with no transition animation. The empty
            // observable then lets subscribers complete without any value.
            Intercom.client().logout()
            ApplicationPreferences.clear()
            AutofillPreference.clear()
            context.startActivity(Intent(context, MainActivity::class.java))
            context.finish()
            context.overridePendingTransition(0, 0)
            return Observable.empty()
        }
        val timeZone = DateTimeZone.getDefault()
        val timeZoneOffset = timeZone.getOffset(DateTime().millis)
        val seconds = timeZoneOffset / 1000
        val name = timeZone.toString()

        val tzName = MultipartBody.Part.createFormData("timezone_name", name)
        val tzOffset = MultipartBody.Part.createFormData("timezone_offset", seconds.toString())

        // Only the stored first and last names and the two time-zone parts are sent, and the
        // result is not written to disk.
        val fname = MultipartBody.Part.createFormData("first_name", localProfile.firstName!!)
        val lname = MultipartBody.Part.createFormData("last_name", localProfile.lastName!!)
        return service.updateProfile(ApplicationPreferences.currentProfileId, fname, lname, tzName, tzOffset)
    }

    override fun logOut(): Observable<Boolean> {
        // All clearing steps run in order inside the callable on the IO thread, which keeps Room's
        // clearAllTables off the main thread. True is emitted only after every step has returned.
        return Observable.fromCallable {
            Intercom.client().logout()
            ApplicationPreferences.clear()
            AutofillPreference.clear()
            database.clearAllTables()
            return@fromCallable true
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun getFeedActions(): Observable<HomeMenuActions> {
        // Only subscribeOn is set, so results arrive on an IO thread and a caller touching UI must
        // switch threads itself.
        return service.getJoinedSettings().subscribeOn(Schedulers.io())
    }

    override fun getUserAddresses(page: Int, limit: Int): Observable<ApiPaginatedData<UserAddress>> {
        return service.getUserAddresses(ApplicationPreferences.currentProfileId, page, limit)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun addUserAddress(address: UserAddress): Observable<Response<UserAddress>> {
        return service.addUserAddress(ApplicationPreferences.currentProfileId, address)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun removeUserAddress(address: UserAddress?): Observable<Response<Any>> {
        // A null address, or an address with a null id, sends id 0.
        return service.deleteUserAddress(ApplicationPreferences.currentProfileId, address?.id ?: 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun editUserAddress(address: UserAddress): Observable<Response<UserAddress>> {
        // An address with no id is sent with id 0 in the path, while the body still carries the
        // full address.
        return service.editUserAddress(ApplicationPreferences.currentProfileId, address.id ?: 0, address)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteAccount(): Observable<Response<Void>> {
        return service.deleteAccount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun userRoles(): Observable<Response<UserRoles>> {
        return service.getUserRoles(ApplicationPreferences.currentProfileId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    override fun getGenders(): Observable<Response<List<ExtendedGender>>> {
        return service.getAvailableGenders().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    }

    override fun acceptTerms(): Observable<Response<Void>> {
        return service.acceptTerms()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
