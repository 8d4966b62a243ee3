/*
 * Declares the Retrofit endpoints for organizations, groups, membership, stats and user reporting
 * and blocking, with paths resolved against the client's base URL. Calls typed Response<...> emit
 * HTTP errors as a normal item that carries the status. Calls typed directly as the model deliver
 * non-2xx replies as stream errors. Nullable @Query parameters are dropped from the URL when null,
 * and the interactor uses this to switch filters off.
 */
package com.telvaro.tribu.core.api.organization

import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.JoinGroup
import com.telvaro.tribu.core.model.OrganizationJoinBody
import com.telvaro.tribu.core.model.OrganizationFieldsJoinBody
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.OrganizationStat
import com.telvaro.tribu.core.model.room.organization.model.Group
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.AdditionalFieldsModel
import com.telvaro.tribu.core.model.room.user.User
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrganizationService {

    @GET("organizations/{pk}/")
    fun getOrganization(@Path("pk") pk: Int): Observable<Response<Organization>>

    @GET("organizations/")
    fun listOrganizations(@Query("search")search: String?, @Query("available") available: Boolean?, @Query("status")status: Int?, @Query("to_join") toJoin: Boolean, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<ApiPaginatedData<Organization>>

    @GET("organizations/{pk}/settings/")
    fun getOrganizationSettings(@Path("pk") pk: Int): Observable<Response<OrganizationSettings>>

    @GET("organizations/{pk}/groups/")
    fun getGroups(@Path("pk") pk: Int, @Query("opportunity") opportunity: Int?, @Query("limit") limit: Int?, @Query("offset") offset: Int?): Observable<Response<ApiPaginatedData<Group>>>

    @GET("organizations/{pk}/fields/")
    fun getAdditionalFields(@Path("pk") pk: Int): Observable<Response<AdditionalFieldsModel>>

    @GET("organizations/{org}/groups/{pk}")
    fun getGroup(@Path("org") org: Int, @Path("pk") pk: Int): Observable<Response<Group>>

    /**
     * Both joinGroup overloads share a name. The body type chooses the endpoint:
     * OrganizationJoinBody posts to join/, while OrganizationFieldsJoinBody posts to user/join/.
     */
    @POST("organizations/{org_id}/groups/{group_id}/join/")
    fun joinGroup(
        @Path("org_id") orgId: Int,
        @Path("group_id") groupId: Int, @Body parameters: OrganizationJoinBody
    ): Observable<Response<JoinGroup>>

    @POST("organizations/{org_id}/groups/{group_id}/user/join/")
    fun joinGroup(
        @Path("org_id") orgId: Int,
        @Path("group_id") groupId: Int, @Body parameters: OrganizationFieldsJoinBody
    ): Observable<Response<JoinGroup>>


    @GET("users/organizations/joined/")
    fun getUserOrganizations(): Observable<Response<List<Organization>>>

    /**
     * Takes no body: the organization id in the path is the only input.
     */
    @POST("organizations/{pk}/leave_user/")
    fun leaveOrganization(@Path("pk") pk: Int): Observable<Response<Any>>



    @POST("organizations/{pk}/submit_need/")
    fun submitNeed(@Path("pk") pk: Int, @Body body: RequestBody): Observable<Response<Any>>

    @GET("users/organizations/stats/")
    fun getOrganizationsStats(@Query("organizations") organizations: String?, @Query("start_date") startDate: String?): Observable<ApiPaginatedData<OrganizationStat>>


    @GET("organizations/{pk}/admins/")
    fun getOpportunitiesAdmins(
        @Path("pk") pk: Int,
        @Query("limit") limit: Int = 10000
    ): Observable<ApiPaginatedData<AdminProfileModel>>

    @POST("users/{id}/report/send/")
    fun reportUser(@Path("id") id: Int?, @Body body: RequestBody): Observable<Response<Any>>

    @GET("users/report/reasons/")
    fun getUserReportReasons(): Observable<Response<List<InappropriateModel>>>


    /**
     * The same null-path rule applies here: a null id fails before any request is sent.
     */
    @POST("users/{id}/block/send/")
    fun blockUser(@Path("id") id: Int?): Observable<Response<Any>>

    @GET("users/blocked/")
    fun getBlockedUser(): Observable<Response<List<User>>>

    /**
     * The ids to unblock travel in the JSON body rather than the path.
     */
    @POST("users/unblock/")
    fun unblockUser(@Body body: RequestBody): Observable<Response<Any>>


}
