/*
 * Declares the Retrofit calls for attendance reports: a filtered, paginated listing, plus create,
 * partial update, multipart approval and delete. Every call returns an RxJava Observable, so
 * nothing is sent until it is subscribed. The listing yields the parsed page directly. The other
 * calls wrap the result in a Retrofit Response so callers can read the HTTP status and error body.
 */
package com.telvaro.tribu.core.api.report;

import com.telvaro.tribu.core.api.base.ApiPaginatedData;
import com.telvaro.tribu.core.api.report.model.AttendanceReport;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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

public interface ReportService {
    /**
     * Retrofit leaves out any query parameter whose value is null, so the boxed filters are
     * optional, while userId is a primitive int and is sent on every request.
     */
    @GET("opportunities/attendance_reports/")
    Observable<ApiPaginatedData<AttendanceReport>> getReports(@Query("opportunity") Integer opportunity,
                                                              @Query("user") int userId,
                                                              @Query("start_date") String startDate, @Query("end_date") String endDate,
                                                              @Query("organization") Integer organization, @Query("status") String status,
                                                              @Query("limit") Integer limit, @Query("offset") Integer offset);

    @POST("opportunities/attendance_reports/")
    Observable<Response<AttendanceReport>> createReport(@Body RequestBody requestBody);

    @PATCH("opportunities/attendance_reports/{pk}/")
    Observable<Response<AttendanceReport>> updateReport(@Path("pk") int id, @Body RequestBody requestBody);

    /**
     * Retrofit binds the id placeholder by its annotation name, not by the Java parameter name pk.
     */
    @Multipart
    @POST("opportunities/attendance_reports/{id}/approve/")
    Observable<Response<Object>> approveReport(@Path("id") int pk,
                                               @Part MultipartBody.Part data,
                                               @Part MultipartBody.Part document,
                                               @Part MultipartBody.Part photo);

    @DELETE("opportunities/attendance_reports/{pk}/")
    Observable<Response<Object>> deleteReport(@Path("pk") int id);
}
