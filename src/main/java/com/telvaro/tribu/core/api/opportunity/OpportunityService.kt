/*
 * Declares the Retrofit HTTP contract for opportunities, their admins, categories, consents and
 * contacts, and Retrofit builds the client from these annotations at runtime. Each method maps one
 * endpoint relative to the configured base URL, and the id argument fills the {pk} placeholder.
 * Some endpoints return RxJava Observables and others are suspend functions. Results wrapped in
 * Response let the caller check the HTTP status and read error bodies, while bare ApiPaginatedData
 * streams emit only the parsed body. Request bodies arrive as a prebuilt RequestBody, so the
 * caller decides how they are encoded.
 */
package com.telvaro.tribu.core.api.opportunity

import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.opportunity.model.OpportunityContact
import com.telvaro.tribu.core.api.opportunity.model.OpportunityCreatedResponse
import com.telvaro.tribu.core.api.opportunity.model.OpportunityJoinResponse
import com.telvaro.tribu.core.api.opportunity.model.OpportunitySettingsResponse
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.PrivateOpportunityStatus
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.organization.model.Organization

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface OpportunityService {

    /**
     * Wrapping in Response means a non-2xx status is emitted as a value with a null body rather
     * than failing the stream, so callers must check isSuccessful before using body.
     */
    @GET("opportunities/{pk}/retrieve/")
    fun getOpportunity(
        @Path("pk") id: Int
    ): Observable<Response<OpportunityInfoModel>>

    @GET("opportunities/{pk}/settings/")
    fun getOpportunitySettings(
        @Path("pk") id: Int
    ): Observable<Response<OpportunitySettingsResponse>>

    /**
     * The default limit of 10000 requests up to that many admins in one page with no offset;
     * because only the body is emitted, an HTTP error status ends the stream with an error.
     */
    @GET("opportunities/{pk}/admins/")
    fun getOpportunitiesAdmins(
        @Path("pk") id: Int,
        @Query("limit") limit: Int = 10000
    ): Observable<ApiPaginatedData<AdminProfileModel>>

    /**
     * As a suspend call returning Response, a server rejection comes back as a value to inspect,
     * while connection failures are thrown to the calling coroutine.
     */
    @POST("opportunities/create/")
    suspend fun createOpportunity(
        @Body body: RequestBody
    ): Response<OpportunityCreatedResponse>

    /**
     * Retrofit leaves out every query parameter passed as null, so each filter is sent only when
     * set. limit and offset are always sent and page the results: limit 20 with offset 40 asks for
     * items 41 to 60. userLocation is written into the query through Retrofit's string conversion.
     */
    @GET("opportunities/find/")
    fun searchOpportunities(
        @Query("organizations") organizations: String? = null,
        @Query("organization") organization: String? = null,
        @Query("hide_met_quota") hideMetQuota: Boolean?,
        @Query("search") search: String?,
        @Query("user_location") userLocation: SearchOpportunityFilter.UserLocation?,
        @Query("categories") categories: String?,
        @Query("radius") radius: Int?,
        @Query("long_term") longTerm: Boolean?,
        @Query("count_personally") countPersonally: Boolean?,
        @Query("ordering") ordering: String?,
        @Query("has_location") hasLocation: Boolean?,
        @Query("is_public") isPublic: Boolean?,
        @Query("is_virtual") isVirtual: Boolean?,
        @Query("suitable_for_groups") suitableForGroups: Boolean?,
        @Query("country_code") countryCode: String?,
        @Query("schedule") schedule: String?,
        @Query("opportunity_statuses") opportunityStatuses: String?,
        @Query("timezone_offset") timezoneOffset: Int?,
        @Query("user_in_pending_status") userInPendingStatus: Boolean? = null,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Observable<ApiPaginatedData<OpportunitySearchModel>>


    /**
     * The whole request target comes from url, resolved against the base URL, so any filters must
     * already be in its query string.
     */
    @GET
    fun getFilteredOpportunitiesForUrl(
        @Url url: String
    ): Observable<ApiPaginatedData<OpportunitySearchModel>>


    /**
     * The typed body carries the user's status after the join request.
     */
    @POST("opportunities/{pk}/request_user/")
    fun joinOpportunity(
        @Path("pk") id: Int,
        @Body body: RequestBody
    ): Observable<Response<OpportunityJoinResponse>>

    /**
     * With Response<Any>, callers judge the outcome from the status code alone.
     */
    @POST("opportunities/{pk}/leave_user/")
    fun leaveOpportunity(
        @Path("pk") id: Int,
        @Body body: RequestBody
    ): Observable<Response<Any>>


    @GET("opportunities/categories/list/")
    fun getOpportunitiesCategories(
        @Query("with_opportunities") withOpportunities: Boolean?,
        @Query("organizations") organizations: String?,
        @Query("limit") limit: Int
    ): Observable<ApiPaginatedData<Organization.Category>>


    /**
     * The organization query parameter is omitted when organizationId is null.
     */
    @GET("opportunities/{pk}/user/status/")
    fun getOpportunityStatus(
        @Path("pk") id: Int,
        @Query("organization") organizationId: Int?
    ): Observable<Response<PrivateOpportunityStatus>>

    /**
     * Hits the same endpoint as getUserOpportunities and differs only by also sending the
     * organizations filter.
     */
    @GET("users/opportunities/own/")
    fun getApprovedOpportunities(
        @Query("organizations") organizations: String?,
        @Query("opportunity_statuses") opportunityStatuses: String?,
        @Query("statuses") statuses: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Observable<ApiPaginatedData<SimpleOpportunity>>

    @GET("users/opportunities/own/")
    fun getUserOpportunities(
        @Query("opportunity_statuses") opportunityStatuses: String?,
        @Query("statuses") statuses: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Observable<ApiPaginatedData<SimpleOpportunity>>


    @POST("opportunities/{pk}/share_opportunity/")
    suspend fun shareOpportunity(
        @Path("pk") id: Int,
        @Body body: RequestBody
    ): Response<Any>
    // Consents
    @GET("opportunities/{pk}/user/consents/")
    fun getConsents(
        @Path("pk") id: Int
    ): Observable<Response<List<OpportunityConsent>>>

    /**
     * Only the status code matters here, since the body is typed as Unit.
     */
    @POST("opportunities/{pk}/user/consents/create/")
    fun approveConsents(
        @Path("pk") id: Int,
        @Body body: RequestBody
    ): Observable<Response<Unit>>

    // Contact
    @POST("contacts/")
    suspend fun createOpportunityContact(
        @Body body: RequestBody
    ): Response<OpportunityContact>

    @GET("contacts/{pk}/")
    fun getOpportunityContact(
        @Path("pk") id: Int
    ): Observable<Response<OpportunityContact>>

}
