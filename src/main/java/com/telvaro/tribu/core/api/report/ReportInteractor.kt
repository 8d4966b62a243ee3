/*
 * Implements the report operations by turning arguments into requests for ReportService: JSON
 * bodies for create and update, multipart form parts for approval, and query values for listing.
 * Create and update also stamp the device's current time zone name and its offset in seconds onto
 * the body. Listing, creation, update and deletion subscribe on the IO scheduler and deliver
 * results on the Android main thread.
 */
package com.telvaro.tribu.core.api.report

import android.content.res.Resources
import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.api.report.model.EventStatus
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.FileUtils
import com.telvaro.tribu.core.util.formatToArray
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONObject
import retrofit2.Response

class ReportInteractor(disposable: CompositeDisposable, gson: Gson, resources: Resources,
        private val service: ReportService) : BaseApiManager(disposable, gson, resources), IReportInteractor {

    override fun getUserReports(startDate: String?, endDate: String?, organizationId: Int?,
                                opportunityId: Int?,
                                limit: Int?, offset: Int?): Observable<ApiPaginatedData<AttendanceReport>> {

        // The status filter lists three of the four EventStatus codes (3, 1 and 2), so PREPARATORY
        // reports are left out of the list.
        val reportStatus = formatToArray(
                intArrayOf(
                        EventStatus.APPROVED.statusCode, EventStatus.NOT_APPROVED.statusCode,
                        EventStatus.REJECTED.statusCode
                )
        )
        // The current profile id from ApplicationPreferences is read at call time and sent with
        // the caller's filters; null filters are passed to the service as null.
        return service.getReports(
                opportunityId, ApplicationPreferences.currentProfileId,
                startDate, endDate, organizationId, reportStatus,
                limit, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun createReport(startTime: String, endTime: String, date: String,
                              freeText: String?, opportunityId: Int, organizationId: Int): Observable<Response<AttendanceReport>> {
        val dataMap = ArrayMap<String, Any>()
        val timezone = DateTimeZone.getDefault()
        // getOffset returns milliseconds for the given instant, so dividing by 1000 gives seconds:
        // at UTC+02:00 that is 7200000 / 1000 = 7200. Because the current instant is used, the
        // daylight saving rule in effect now, not on the report's date, decides the value.
        val timezoneOffset = timezone.getOffset(DateTime().millis) / 1000
        dataMap["start_time"] = startTime
        dataMap["end_time"] = endTime
        dataMap["date"] = date
        dataMap["organization"] = organizationId
        dataMap["opportunity"] = opportunityId
        dataMap["timezone_offset"] = timezoneOffset
        dataMap["timezone_name"] = timezone.toString()
        // A null or empty note leaves the free_text key out of the JSON entirely rather than
        // sending an empty string.
        if (!freeText.isNullOrEmpty()) {
            dataMap["free_text"] = freeText!!
        }

        // The map is copied into a JSONObject and serialized, then wrapped as a UTF-8 JSON request
        // body.
        val dataStr = JSONObject(dataMap.toMap()).toString()

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = dataStr.toRequestBody(mediaType)

        return service.createReport(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun updateReport(reportId: Int,
                              date: String,
                              startTime: String, endTime: String,
                              freeText: String?): Observable<Response<AttendanceReport>> {
        // Unlike createReport, this body carries no organization or opportunity, only the new
        // times, date, time zone and optional note.
        val dataMap = ArrayMap<String, Any>()
        val timezone = DateTimeZone.getDefault()
        val timezoneOffset = timezone.getOffset(DateTime().millis) / 1000
        dataMap["start_time"] = startTime
        dataMap["end_time"] = endTime
        dataMap["date"] = date
        dataMap["timezone_offset"] = timezoneOffset
        dataMap["timezone_name"] = timezone.toString()
        if (!freeText.isNullOrEmpty()) {
            dataMap["free_text"] = freeText!!
        }

        val dataStr = JSONObject(dataMap.toMap()).toString()

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = dataStr.toRequestBody(mediaType)

        return service.updateReport(reportId, requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun approveReport(
            reportId: Int, administratorName: String,
            pin: String, signatureFile: File
    ): Observable<Response<Any>> {
        val name = MultipartBody.Part.createFormData("name", administratorName)
        val pinCode = MultipartBody.Part.createFormData("pin", pin)

        // The signature part's content type comes from the file's MIME type, and the file is sent
        // as the body of the signature_image field under its own file name.
        val pictureMimeType = FileUtils.getMimeType(signatureFile)!!.toMediaTypeOrNull()
        val signaturePart = signatureFile.asRequestBody(pictureMimeType)
        val signatureFormData = MultipartBody.Part.createFormData("signature_image",
                signatureFile.name, signaturePart)

        return service.approveReport(reportId, name, pinCode, signatureFormData)
    }

    override fun deleteReport(reportId: Int): Observable<Response<Any>> {
        return service.deleteReport(reportId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
