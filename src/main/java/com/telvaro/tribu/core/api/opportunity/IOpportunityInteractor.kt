/*
 * Declares the opportunity requests: searching, status, joining and leaving, admins, consents,
 * settings, contacts and creation. It extends BaseApiInteractor, so each implementation also
 * offers load(), which takes an Observable<Response<T>>. Methods typed that way can be handed
 * straight to load() to get success and error callbacks, while the ones returning ApiPaginatedData
 * emit the page itself and are subscribed to directly.
 */
package com.telvaro.tribu.core.api.opportunity

import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiInteractor
import com.telvaro.tribu.core.api.opportunity.model.OpportunityContact
import com.telvaro.tribu.core.api.opportunity.model.OpportunityCreatedResponse
import com.telvaro.tribu.core.api.opportunity.model.OpportunityJoinResponse
import com.telvaro.tribu.core.api.opportunity.model.OpportunitySettingsResponse
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.PrivateOpportunityStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.organization.model.Organization

import io.reactivex.Observable

import retrofit2.Response

/**
 * The suspend methods deliver their result to the caller's coroutine; the others return cold
 * Observables.
 */
interface IOpportunityInteractor : BaseApiInteractor {

    /**
     * Takes a whole url rather than filter parameters, so a page's non-null next link fits this
     * String parameter.
     */
    fun getFilteredOpportunitiesForUrl(url: String): Observable<ApiPaginatedData<OpportunitySearchModel>>

    /**
     * limit and offset select the page; the page's nextOffset() gives the offset for the call that
     * follows.
     */
    fun searchOpportunities(
        filter: SearchOpportunityFilter?,
        searchQuery: String,
        apiValue: String,
        country: String?,
        limit: Int,
        offset: Int
    ): Observable<ApiPaginatedData<OpportunitySearchModel>>

    /**
     * This overload differs from the one above only in its third parameter, boolean versus String
     * ordering. A null third argument always selects the String overload, because a boolean cannot
     * be null.
     */
    fun searchOpportunities(
        filter: SearchOpportunityFilter?,
        keyword: String,
        mapView: Boolean,
        currentCountry: String?,
        limit: Int,
        offset: Int
    ): Observable<ApiPaginatedData<OpportunitySearchModel>>

    /**
     * organizationId is nullable here, unlike the Int used by joinOpportunity.
     */
    fun getOpportunityStatus(opportunityId: Int, organizationId: Int?): Observable<Response<PrivateOpportunityStatus>>

    /**
     * A status outside 2xx, passed through load(), reaches the error callback as an ApiError
     * carrying that status code.
     */
    fun joinOpportunity(opportunityId: Int, organizationId: Int): Observable<Response<OpportunityJoinResponse>>

    fun getOpportunity(opportunityId: Int): Observable<Response<OpportunityInfoModel>>

    /**
     * The admins come as one ApiPaginatedData page; hasAfter() tells whether more exist.
     */
    fun getAdmins(opportunityId: Int): Observable<ApiPaginatedData<AdminProfileModel>>

    fun leaveOpportunity(opportunityId: BaseOpportunityModel, organizationId: Int): Observable<Response<Any>>

    /**
     * searchQuery and ordering may be null, unlike limit and offset.
     */
    fun getUserOpportunities(searchQuery: String?, ordering: String?, limit: Int, offset: Int): Observable<ApiPaginatedData<SimpleOpportunity>>

    /**
     * organizationId may be null.
     */
    fun getOwnApprovedOpportunities(
        organizationId: Int?,
        searchQuery: String?,
        ordering: String?,
        limit: Int,
        offset: Int
    ): Observable<ApiPaginatedData<SimpleOpportunity>>

    /**
     * A suspend call returning the Response itself, so the caller reads isSuccessful and the
     * status from it.
     */
    suspend fun shareOpportunity(id: Int): Response<Any>

    fun getConsents(opportunityId: Int): Observable<Response<List<OpportunityConsent>>>

    /**
     * Response<Unit> has no body to read, so only the status shows whether the approval went
     * through.
     */
    fun approveConsents(opportunityId: Int, consents: List<OpportunityConsent>): Observable<Response<Unit>>

    fun getOpportunitySettings(opportunityId: Int): Observable<Response<OpportunitySettingsResponse>>

    /**
     * All three fields are nullable; the returned OpportunityContact is what getContact later
     * yields for an opportunity.
     */
    suspend fun createOpportunityContact(firstName: String?, lastName: String?, phoneNumber: String?): Response<OpportunityContact>

    /**
     * Fits load() directly, since it is an Observable of a Response.
     */
    fun getContact(opportunityId: Int): Observable<Response<OpportunityContact>>

    /**
     * maxVolunteers and organization are plain ints, but contactId and suitableForGroups may be
     * null.
     */
    suspend fun createOpportunity(
        name: String?,
        nameLanguage: String?,
        description: String?,
        descriptionLanguage: String?,
        address: String?,
        maxVolunteers: Int,
        organization: Int,
        contactId: Int?,
        suitableForGroups: Boolean?
    ): Response<OpportunityCreatedResponse>

    /**
     * approved may be null.
     */
    fun opportunitiesCategories(approved: Boolean?): Observable<ApiPaginatedData<Organization.Category>>
}
