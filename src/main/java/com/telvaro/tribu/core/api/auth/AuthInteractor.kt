/*
 * Runs phone-number sign-in against AuthService: it requests a login code signed with a device
 * token, verifies the code, logs in or registers, and logs out. Each method builds a JSON or
 * multipart body, hands it to the service, and returns the service's Observable, sometimes with
 * side effects added in map or flatMap. State is shared through ApplicationPreferences.
 * confirmLoginCode stores a temporary signup token, and createAccount later sends it. login and
 * createAccount store the auth token and the current profile id through saveUser, which also
 * writes the profile to profileDisk. A new user therefore needs getLoginCode, then
 * confirmLoginCode, then createAccount, in that order.
 */
package com.telvaro.tribu.core.api.auth

import android.content.Context
import android.content.res.Resources

import androidx.collection.ArrayMap

import com.google.gson.Gson
import com.telvaro.general.Secrets
import com.telvaro.tribu.core.api.auth.model.LoginResponse
import com.telvaro.tribu.core.api.auth.model.SendCodeResponse
import com.telvaro.tribu.core.api.auth.model.SignupCodeResponse
import com.telvaro.tribu.core.api.auth.model.WebSocketTokenResponse
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.fcm.IGCMProvider
import com.telvaro.tribu.core.model.room.profile.ProfileDisk
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.generateHashWithHmac256

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import javax.net.ssl.HttpsURLConnection

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

import retrofit2.Response

class AuthInteractor(
    disposable: CompositeDisposable, gson: Gson, resources: Resources,
    private val service: AuthService, private val igcmProvider: IGCMProvider,
    val profileDisk: ProfileDisk
) :
    BaseApiManager(disposable, gson, resources), IAuthInteractor {



    /**
     * The device token is generateHashWithHmac256 applied to "deviceId&timestamp" and keyed with
     * the flavor's client secret key. The server receives it beside the JSON body.
     */
    override fun getLoginCode(
        phoneNumber: String,
        useWhatsapp: Boolean,
        useSms: Boolean,
        context: Context
    ): Observable<Response<SendCodeResponse>> {

        val args = ArrayMap<String, Any>()

        // detect the flavor selected
        val packageName = context.packageName

        // The package name suffix picks the key pair, and "dev" is checked before "rc". For
        // example, a package ending in "dev" uses the dev pair, and any other suffix falls through
        // to the default pair.
        val flavorData:  Pair<String, String> = when {
            packageName.endsWith("dev") -> Pair(
                    Secrets().getdeviceIdDev(packageName), Secrets().getClientSecretKeyDev(
                    packageName
                )
                )
            packageName.endsWith("rc") -> Pair(
                    Secrets().getdeviceIdRc(packageName), Secrets().getClientSecretKeyRc(
                    packageName
                )
                )
            else -> {
                Pair(
                    Secrets().getdeviceId(packageName), Secrets().getClientSecretKey(
                        packageName)
                )
            }
        }

        val deviceId = flavorData.first
        val clientSecretKeyDirectConsumer = flavorData.second

        // The timestamp is UTC to the minute, so the same device id yields the same token only
        // within one UTC minute.
        val dateTimeFormatter = DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm")
        val date = dateTimeFormatter.print(DateTime.now().withZone(DateTimeZone.UTC))

        val combinedString = "$deviceId&$date"
        val deviceToken = generateHashWithHmac256(combinedString, clientSecretKeyDirectConsumer)

        args["phone_number"] = phoneNumber
        // send_sms is always the inverse of use_whatsapp, so exactly one channel is flagged true.
        args["send_sms"] =  !useWhatsapp
        args["use_whatsapp"] = useWhatsapp

        val jsonBody = JSONObject(args.toMap()).toString()
        val body: RequestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
        return service.sendCode(body,deviceToken)
    }

    /**
     * On a 201, the signup token is copied into temporaryAuthToken for createAccount. A 201 with
     * no body throws at the !! and errors the stream. Every response, whatever its code, is
     * emitted unchanged.
     */
    override fun confirmLoginCode(phoneNumber: String, code: String): Observable<Response<SignupCodeResponse>> {
        val args = ArrayMap<String, Any>()
        args["phone_number"] = phoneNumber
        args["phone_code"] = code

        val jsonBody = JSONObject(args.toMap()).toString()
        val body: RequestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())

        return service.sendCodeVerification(body).flatMap{
            if(it.code() == HttpsURLConnection.HTTP_CREATED){
                ApplicationPreferences.temporaryAuthToken = it.body()!!.signupToken
            }
            Observable.just(it)
        }
    }

    override fun login(phoneNumber: String, code: String): Observable<Response<LoginResponse>> {
        val args = ArrayMap<String, Any>()
        args["phone_number"] = phoneNumber
        args["phone_code"] = code
        args["dev_type"] = "ANDROID"

        val jsonBody = JSONObject(args.toMap()).toString()
        val body: RequestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())


        // Because observeOn comes before map, the GCM registration and saveUser's disk write below
        // run on the main thread.
        return service.login(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // On a 200, push registration starts before the user is saved. A 200 with no body
                // errors the stream. A user who has not accepted the current terms is saved by the
                // terms screen once they are accepted.
                if(it.code() == HttpsURLConnection.HTTP_OK){
                    igcmProvider.startGCMRegistration().run()
                    val body = it.body() ?: throw RuntimeException()
                    // A null termsOfUseAccepted counts as accepted, and only an explicit false
                    // skips saving.
                    if (body.termsOfUseAccepted != false) saveUser(body.profile, body.authToken)
                }
                it
            }
    }

    /**
     * No schedulers are set here, so the caller decides which threads the request and the map run
     * on.
     */
    override fun createAccount(
        phoneNumber: String, name: String, lastName: String,
        file: File?
    ): Observable<Response<LoginResponse>> {
        // The "Token" text is stripped from the stored signup token and the result is trimmed, so
        // "Token abc" is sent as "abc". The image part is built only when a file is given.
        return service.register(
            MultipartBody.Part.createFormData("signup_token", ApplicationPreferences.temporaryAuthToken.replace("Token","").trim()),
            MultipartBody.Part.createFormData("phone_number", phoneNumber),
            MultipartBody.Part.createFormData("first_name", name),
            MultipartBody.Part.createFormData("last_name", lastName),
            if (file == null) null else MultipartBody.Part.createFormData(
                "image",
                file.name,
                file.asRequestBody()
            )
        )
            .map {
                if(it.code() == HttpsURLConnection.HTTP_CREATED){
                    igcmProvider.startGCMRegistration().run()
                    // Unlike login, a 201 with no body does not fail here; the user is simply not
                    // saved.
                    val body = it.body()
                    body?.let { bodyData ->
                        saveUser(bodyData.profile, bodyData.authToken)
                    }
                }
                it
            }
    }


    /**
     * With a profile, the token and the profile pk are stored and the profile is added to disk.
     * With a null profile, only authToken is reset to an empty string, and currentProfileId keeps
     * its old value.
     */
    override fun saveUser(profile: Profile?, token: String) {
        profile?.let {
            ApplicationPreferences.authToken = token
            ApplicationPreferences.currentProfileId = it.pk
            profileDisk.add(it)
        } ?: run {
            ApplicationPreferences.authToken = ""
        }
    }

    override fun getWebSocketToken(): Observable<Response<WebSocketTokenResponse>> {
        return service.getWebSocketToken()
    }

    override fun logOut(): Observable<Any> {
        val args = ArrayMap<String, Any>()
        // Logout identifies the device by the stored apiDeviceId.
        args["device_id"] = ApplicationPreferences.apiDeviceId

        val jsonBody = JSONObject(args.toMap()).toString()
        val body: RequestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())

        return service.logOut(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
