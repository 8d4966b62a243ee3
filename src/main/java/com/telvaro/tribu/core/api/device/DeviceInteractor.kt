/*
 * Registers or updates this device with the server and copies server configuration into
 * ApplicationPreferences. registerDevice reads the Android ID, the stored apiDeviceId and the
 * notification flag, and builds a JSON body from them. It then calls service.registerDevice when
 * no id is stored, or service.updateDevice otherwise, and saves the returned id so later calls
 * take the update path. getDeviceConfiguration and getAwsConfig subscribe on the io scheduler and
 * observe on the main thread. They write the response into preferences and add the subscription to
 * the shared CompositeDisposable, and both do nothing when currentProfileId is -1.
 */
package com.telvaro.tribu.core.api.device

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.provider.Settings

import androidx.collection.ArrayMap

import com.google.gson.Gson
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.api.device.model.Configuration
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.fcm.model.Device
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.preference.PersistencePreference
import com.telvaro.tribu.core.processing.rx.RxCombine
import com.telvaro.tribu.ui.activity.main.MainActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Response

import timber.log.Timber

class DeviceInteractor(
    private val service: DeviceService,
    private val context: Context,
    private val disposable: CompositeDisposable,
    gson: Gson,
    resources: Resources,
    private val iProfileInteractor: IProfileInteractor
) : BaseApiManager(disposable, gson, resources), IDeviceInteractor {

    /**
     * Fills in the language from PersistencePreference.selectedLanguageCode, so a caller holding
     * only the token builds the same request as the two-argument overload.
     */
    @SuppressLint("HardwareIds")
    override fun registerDevice(
        gcmToken: String
    ): Observable<Response<Device>> {
        return registerDevice(
            gcmToken,
            PersistencePreference.selectedLanguageCode
        )
    }

    /**
     * Update or upload a new device entity to the server.
     *
     * @param gcmToken the Google Cloud Messaging token
     * @param languageCode the language code string
     */
    fun registerDevice(
        gcmToken: String, languageCode: String
    ): Observable<Response<Device>> {
        // Each fromCallable source emits one value and completes, so combineLatest emits exactly
        // one Combine3 (c1 Android ID, c2 apiDeviceId, c3 notification flag). The values are read
        // when the Observable is subscribed, not when this method is called. No scheduler is set
        // in this chain, so the subscriber's thread decides where the reads run.
        return Observable.combineLatest(
            Observable.fromCallable {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            },
            Observable.fromCallable {
                ApplicationPreferences.apiDeviceId
            },
            Observable.fromCallable {
                ApplicationPreferences.notificationEnabled
            },
            { t1, t2, t3 ->
                RxCombine.Combine3(t1, t2, t3)
            })
            .filter {
                // With no current profile (-1) the single item is dropped and the stream completes
                // empty, so no request is made and apiDeviceId is left unchanged.
                ApplicationPreferences.currentProfileId != -1
            }
            .flatMap {

                val notificationEnabled: Boolean = it.c3
                val apiDeviceId: Int = it.c2
                val regId: String = gcmToken

                // Keys are the JSON field names sent to the server, and JSONObject writes the
                // Boolean is_active as a JSON boolean.
                val data: MutableMap<String, Any> = ArrayMap()
                val deviceType = "ANDROID"

                data["dev_type"] = deviceType

                data["dev_id"] = it.c1
                data["reg_id"] = regId
                data["is_active"] = notificationEnabled
                // The language is sent only when the device is already known to the server. A
                // first registration therefore sends dev_type, dev_id, reg_id and is_active, and
                // an update with stored id 42 adds language as well.
                if (it.c2 != -1) {
                    data["language"] = languageCode
                }

                val jsonObject = JSONObject(data.toMap()).toString()
                val body =
                    jsonObject.toRequestBody("application/json; charset=utf-8".toMediaType())

                // -1 marks a device that has never been registered, and the choice between create
                // and update is made here rather than by which public method was called.
                if (apiDeviceId == -1) {
                    service.registerDevice(body)
                } else {
                    service.updateDevice(apiDeviceId, body)
                }
            }
            .map {
                // Stores the id from the response body so the next call goes to updateDevice, then
                // passes the original Response on unchanged.
                it.body()!!.id.apply {
                    ApplicationPreferences.apiDeviceId = this
                }

                it
            }
    }

    /**
     * Same request as registerDevice, because the create-or-update decision depends only on the
     * stored apiDeviceId.
     */
    override fun updateDevice(
        gcmToken: String, languageCode: String
    ): Observable<Response<Device>> {
        return registerDevice(gcmToken, languageCode)
    }

    /**
     * Returns a cold Observable, so nothing is sent until the caller subscribes, and the caller
     * owns the disposal. Unlike getDeviceConfiguration, it neither handles 401 nor writes
     * preferences.
     */
    override fun getDeviceConfigurationObservable(): Observable<Response<Configuration>> {
        return service.getConfiguration()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Fire-and-forget: the result lands only in ApplicationPreferences, and because the
     * subscription is held by the shared disposable, clearing that disposable cancels the request.
     */
    override fun getDeviceConfiguration() {
        if (ApplicationPreferences.currentProfileId == -1) return

        // apply makes the bare add calls below refer to this CompositeDisposable.
        disposable
            .apply {
                service
                    .getConfiguration()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ configurationResponse: Response<Configuration> ->
                        // Unauthorized: log out and restart the main screen
                        if (configurationResponse.code() == 401) {
                            // The logout subscription is tracked by the same disposable. When it
                            // completes, MainActivity is started in a new task and the context is
                            // finished as an Activity with no transition animation. Any exception
                            // from starting or casting is logged instead of propagated.
                            add(
                                iProfileInteractor
                                    .logOut()
                                    .subscribe({
                                        try {
                                            context.also {
                                                val intent = Intent(
                                                    context,
                                                    MainActivity::class.java
                                                )
                                                intent.addFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                                )
                                                context.startActivity(intent)
                                                (context as Activity).finish()
                                                (context as Activity).overridePendingTransition(
                                                    0,
                                                    0
                                                )
                                            }
                                        } catch (exception: Exception) {
                                            Timber.e(exception)
                                        }
                                    }, { Timber.e(it) })
                            )

                            // Skips the preference writes below, so a 401 body never reaches
                            // ApplicationPreferences.
                            return@subscribe

                        }
                        // A null body leaves every stored value as it was.
                        configurationResponse
                            .body()
                            ?.let {
                                // The four values are written inside one bulk edit, and the commit
                                // runs only after all assignments succeed. On an exception the
                                // edit is cancelled and the exception rethrown, which RxJava
                                // routes to this subscribe's error callback.
                                ApplicationPreferences.also { preferences: ApplicationPreferences ->
                                    preferences.beginBulkEdit()
                                    try {
                                        preferences.showVirtualCategoriesIcon = it.virtualVoEnabled
                                        preferences.maxChatFileSize = it.chatUploadFileSize
                                        preferences.mobileAppUpdate =
                                            it.mobileAppUpdate
                                        preferences.mobileAppForceUpdate =
                                            it.mobileAppForceUpdate
                                    } catch (exception: Exception) {
                                        preferences.cancelBulkEdit()
                                        throw exception
                                    }
                                    preferences.blockingCommitBulkEdit()
                                }
                            }
                    },
                        {}
                    )
                    .let {
                        add(it)
                    }
            }
    }

    /**
     * Follows the same pattern as getDeviceConfiguration, but without 401 handling.
     */
    override fun getAwsConfig() {
        if (ApplicationPreferences.currentProfileId == -1) return

        disposable
            .apply {
                service
                    .getAwsConfiguration()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // orEmpty stores an empty string for any field missing or null in the
                        // response, so these preferences are never assigned null from this path.
                        it.body()?.let { awsConfiguration ->
                            ApplicationPreferences
                                .also { preferences ->
                                    preferences.beginBulkEdit()
                                    try {
                                        preferences.awsAccessKeyId = awsConfiguration.awsAccessKeyId.orEmpty()
                                        preferences.awsSecretAccessKey = awsConfiguration.awsSecretAccessKey.orEmpty()
                                        preferences.awsBucket = awsConfiguration.awsBucket.orEmpty()

                                    } catch (exception: Exception) {
                                        preferences.cancelBulkEdit()
                                        throw exception
                                    }
                                    preferences.blockingCommitBulkEdit()
                                }
                        }
                    }, {})
                    .let {
                        add(it)
                    }
            }
    }
}
