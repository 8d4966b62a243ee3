/*
 * Declares the attendance report operations: create, edit, approve, delete and paged listing. Each
 * returns an RxJava Observable that yields either the raw Retrofit response or a paginated result.
 */
package com.telvaro.tribu.core.api.report

import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiInteractor
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import io.reactivex.Observable
import java.io.File
import retrofit2.Response

interface IReportInteractor : BaseApiInteractor {

    /**
     * freeText is optional. All other values are required, and the opportunity and organization
     * ids tie the report to its owner.
     */
    fun createReport(startTime: String,
                     endTime: String,
                     date: String,
                     freeText: String? = null,
                     opportunityId: Int,
                     organizationId: Int): Observable<Response<AttendanceReport>>

    fun updateReport(reportId: Int,
                     date: String,
                     startTime: String, endTime: String,
                     freeText: String? = null): Observable<Response<AttendanceReport>>

    fun approveReport(reportId: Int, administratorName: String,
                      pin: String, signatureFile: File): Observable<Response<Any>>

    fun deleteReport(reportId: Int): Observable<Response<Any>>

    /**
     * Every filter defaults to null. limit and offset page through results wrapped in
     * ApiPaginatedData.
     */
    fun getUserReports(startDate: String? = null,
                       endDate: String? = null,
                       organizationId: Int? = null,
                       opportunityId: Int? = null,
                       limit: Int? = null, offset: Int? = null): Observable<ApiPaginatedData<AttendanceReport>>
}
