/*
 * Builds and sends the app's opportunity requests through an OpportunityService, mostly
 * translating Kotlin arguments and a SearchOpportunityFilter into the service's query parameters
 * or JSON bodies. Write operations hand-build a JSON body: the arguments go into a map, the map
 * becomes a JSONObject string, and that string becomes a UTF-8 request body. The suspend functions
 * return the service's Response directly for coroutine callers. The Observable functions subscribe
 * on the io scheduler and deliver results on the Android main thread. A few calls also update
 * counters in ApplicationPreferences as a side effect of the response.
 */
package com.telvaro.tribu.core.api.opportunity

import android.content.res.Resources
import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.api.opportunity.model.OpportunityContact
import com.telvaro.tribu.core.api.opportunity.model.OpportunityCreatedResponse
import com.telvaro.tribu.core.api.opportunity.model.OpportunityJoinResponse
import com.telvaro.tribu.core.api.opportunity.model.OpportunitySettingsResponse
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.PrivateOpportunityStatus
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.formatToArray
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONObject
import retrofit2.Response

/**
 * Implements IOpportunityInteractor on top of BaseApiManager, passing the disposable, Gson and
 * Resources up unchanged, while every request in this class goes through the public service field.
 */
class OpportunityInteractor(
    disposable: CompositeDisposable,
    gson: Gson,
    resources: Resources,
    val service: OpportunityService
) : BaseApiManager(disposable, gson, resources), IOpportunityInteractor {

    /**
     * Sends a JSON body of the form {"status":1} for the given id and returns the raw Response
     * without checking success.
     */
    override suspend fun shareOpportunity(id: Int): Response<Any> {
        val jsonParams: MutableMap<String, Any?> = ArrayMap()
        jsonParams["status"] = 1
        return service.shareOpportunity(
            id,
            JSONObject(jsonParams.toMap()).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
        )
    }


    /**
     * Creates an opportunity from the given fields plus values computed here: the device's current
     * timezone offset in seconds and its zone name, and a category list that always holds the
     * single fixed id below.
     */
    override suspend fun createOpportunity(
            name: String?,
            nameLanguage: String?,
            description: String?,
            descriptionLanguage: String?,
            address: String?,
            maxVolunteers: Int,
            organization: Int,
            contactId: Int?,
            suitableForGroups: Boolean?
    ): Response<OpportunityCreatedResponse> {
        val jsonParams: MutableMap<String, Any?> = ArrayMap()
        val timezone = DateTimeZone.getDefault()
        // Joda's getOffset returns milliseconds for the given instant, so dividing by 1000 gives
        // seconds; for a device at UTC+2 that is 7200000 / 1000 = 7200. Taking the instant as now
        // means daylight saving in effect today is included.
        val timezoneOffset = timezone.getOffset(DateTime().millis) / 1000
        jsonParams["name"] = name
        jsonParams["description"] = description
        jsonParams["address"] = address
        jsonParams["max_volunteers"] = maxVolunteers
        jsonParams["organization"] = organization
        jsonParams["categories"] = listOf(138)
        jsonParams["timezone_offset"] = timezoneOffset
        jsonParams["timezone_name"] = timezone.toString()
        jsonParams["name_language"] = nameLanguage
        jsonParams["description_language"] = descriptionLanguage
        // The group and contact keys are added only when non-null, while name, description and the
        // other fields above are put into the map even when their argument is null.
        if (suitableForGroups != null) {
            jsonParams["suitable_for_groups"] = suitableForGroups
        }
        if (contactId != null) {
            jsonParams["contact"] = contactId
        }
        return service.createOpportunity(
                JSONObject(jsonParams.toMap()).toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())
        )
    }

    /**
     * Posts a contact with first name, last name and phone number and returns the created
     * OpportunityContact response for the caller to read, for example to pass its id on as
     * contactId to createOpportunity.
     */
    override suspend fun createOpportunityContact(
            firstName: String?,
            lastName: String?,
            phoneNumber: String?
    ): Response<OpportunityContact> {
        val jsonParams: MutableMap<String, Any?> = ArrayMap()
        jsonParams["first_name"] = firstName
        jsonParams["last_name"] = lastName
        jsonParams["phone_number"] = phoneNumber
        return service.createOpportunityContact(
                JSONObject(jsonParams.toMap()).toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())
        )
    }

    /**
     * First search variant: asks only for statuses 1 and 4, always sets hideMetQuota, sends no
     * ordering, and passes includeArchived through as hasLocation.
     */
    override fun searchOpportunities(
            filter: SearchOpportunityFilter?,
            searchQuery: String,
            includeArchived: Boolean,
            country: String?,
            limit: Int,
            offset: Int
    ): Observable<ApiPaginatedData<OpportunitySearchModel>> {
        // A saved address is used unless its id is -1; for id -1 the filter's own latitude and
        // longitude are used when both are set, otherwise no location is sent.
        val location = if (filter?.address?.id != -1) {
            SearchOpportunityFilter.UserLocation(
                    latitude = filter?.address?.latitude,
                    longitude = filter?.address?.longitude
            )
        } else if (filter?.latitude != null && filter.longitude != null) {
            SearchOpportunityFilter.UserLocation(
                    latitude = filter?.latitude,
                    longitude = filter?.longitude
            )
        } else {
            null
        }
        val timeOffset = DateTimeZone.getDefault().getOffset(DateTime().millis) / 1000
        // More than one organization id goes out as the organizations array; exactly one goes out
        // as the single organization string, so the two parameters are never both set. For ids [5,
        // 8] only organizations is sent; for [5] only organization = "5".
        val organizationIds = (filter?.organizationIds?.size ?: 0) > 1
        val organizationId = if (filter?.organizationIds?.size == 1) {
            filter?.organizationIds?.first().toString()
        } else null
        // Country is dropped whenever any organization is selected, so it narrows results only for
        // searches with zero organization ids. A limit of 0 or -1 becomes 10, any other value is
        // passed unchanged. The schedule is built by discarding entries whose string form is empty
        // and joining the rest with the default ", " separator.
        return service.searchOpportunities(
                organizations = if (organizationIds) formatToArray(filter?.organizationIds) else null,
                organization = if (filter?.organizationIds?.size == 1) {
                    filter?.organizationIds?.first().toString()
                } else null,
                hideMetQuota = true,
                search = if (searchQuery.isEmpty()) null else searchQuery,
                userLocation = location,
                categories = formatToArray(filter?.categories),
                radius = filter?.radius,
                longTerm = filter?.longTerm,
                countPersonally = filter?.countPersonally,
                ordering = null,
                hasLocation = includeArchived,
                isPublic = filter?.getAudienceValue(),
                isVirtual = filter?.showVirtual,
                suitableForGroups = filter?.suitableForGroups,
                countryCode = if (organizationIds || organizationId != null) null else country,
                schedule = filter?.dayAndTime?.filter { it.toString() != "" }?.joinToString { it.toString() },
                opportunityStatuses = formatToArray(intArrayOf(1, 4)),
                timezoneOffset = timeOffset,
                limit = if (limit == -1 || limit == 0) 10 else limit,
                offset = offset
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    /**
     * Second search variant: takes the ordering from apiValue, asks for statuses 1, 3 and 4, never
     * sends hasLocation, and otherwise maps the filter the same way as the variant above.
     */
    override fun searchOpportunities(
            filter: SearchOpportunityFilter?,
            searchQuery: String,
            apiValue: String,
            country: String?,
            limit: Int,
            offset: Int
    ): Observable<ApiPaginatedData<OpportunitySearchModel>> {
        // Same location choice as the other variant: address unless its id is -1, then explicit
        // coordinates, then none.
        val location = if (filter?.address?.id != -1) {
            SearchOpportunityFilter.UserLocation(
                    latitude = filter?.address?.latitude,
                    longitude = filter?.address?.longitude
            )
        } else if (filter?.latitude != null && filter.longitude != null) {
            SearchOpportunityFilter.UserLocation(
                    latitude = filter?.latitude,
                    longitude = filter?.longitude
            )
        } else {
            null
        }
        val timeOffset = DateTimeZone.getDefault().getOffset(DateTime().millis) / 1000
        val organizationId = if (filter?.organizationIds?.size == 1) {
            filter?.organizationIds?.first().toString()
        } else null
        // Unlike the other variant, the multi-id array is computed here once and reused both as a
        // parameter and to decide whether country is sent.
        val organizationIds = if ((filter?.organizationIds?.size ?: 0) > 1) {
            formatToArray(filter?.organizationIds)
        } else null
        var ordering = apiValue
        // Without any selected organization, creation date ordering is descending
        if (organizationId == null || organizationId.toInt() == -1) {
            // The sort is flipped only when the id list exists and is empty. Example:
            // organizationIds = [] with apiValue "date_created" sends "-date_created"; a single id
            // of -1 makes organizationId "-1" but the list is not empty, so apiValue is sent
            // unchanged, and a null filter also leaves it unchanged.
            if (filter?.organizationIds?.isEmpty() == true && apiValue == "date_created") {
                ordering = "-date_created"
            }
        }
        // Country is sent only when neither organization parameter is set, matching the rule in
        // the other variant.
        return service.searchOpportunities(
                organizations = organizationIds,
                organization = organizationId,
                hideMetQuota = true,
                search = if (searchQuery.isEmpty()) null else searchQuery,
                userLocation = location,
                categories = formatToArray(filter?.categories),
                radius = filter?.radius,
                longTerm = filter?.longTerm,
                countPersonally = filter?.countPersonally,
                ordering = ordering,
                hasLocation = null,
                isPublic = filter?.getAudienceValue(),
                isVirtual = filter?.showVirtual,
                suitableForGroups = filter?.suitableForGroups,
                countryCode = if (organizationId == null && organizationIds == null) country else null,
                schedule = filter?.dayAndTime?.filter { it.toString() != "" }?.joinToString { it.toString() },
                opportunityStatuses = formatToArray(intArrayOf(1, 3, 4)),
                timezoneOffset = timeOffset,
                limit = if (limit == -1 || limit == 0) 10 else limit,
                offset = offset
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
    }

    /**
     * Passes the optional organization as a one-element array, or nothing when it is null, and
     * forwards the remaining arguments and paging values exactly as received.
     */
    override fun getOwnApprovedOpportunities(
        organizationId: Int?,
        searchQuery: String?,
        ordering: String?,
        limit: Int,
        offset: Int
    ): Observable<ApiPaginatedData<SimpleOpportunity>> = service.getApprovedOpportunities(
        organizations = organizationId?.let { formatToArray(intArrayOf(it)) },
        opportunityStatuses = searchQuery,
        statuses = ordering,
        limit = limit,
        offset = offset
    )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

    /**
     * Each emitted page stores its totalAmount as the joined opportunities count before the result
     * is handed to the main thread, so the stored count follows the latest page fetched.
     */
    override fun getUserOpportunities(
        searchQuery: String?,
        ordering: String?,
        limit: Int,
        offset: Int
    ): Observable<ApiPaginatedData<SimpleOpportunity>> = service.getUserOpportunities(
        opportunityStatuses = searchQuery,
        statuses = ordering,
        limit = limit,
        offset = offset
    )
        .doOnNext { ApplicationPreferences.joinedOpportunitiesCount = it.totalAmount }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())


    /**
     * Plain passthroughs: these three fetch settings, details and status for one opportunity and
     * return the raw Response, so callers must check isSuccessful themselves.
     */
    override fun getOpportunitySettings(
        opportunityId: Int
    ): Observable<Response<OpportunitySettingsResponse>> = service.getOpportunitySettings(
        id =  opportunityId
    )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

    override fun getOpportunity(opportunityId: Int): Observable<Response<OpportunityInfoModel>> = service.getOpportunity(
        id =  opportunityId
    )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

    override fun getOpportunityStatus(
        opportunityId: Int,
        organizationId: Int?
    ): Observable<Response<PrivateOpportunityStatus>> = service.getOpportunityStatus(
        id = opportunityId,
        organizationId = organizationId
    )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

    /**
     * Both fetches take only the opportunity id and add nothing beyond the thread switching.
     */
    override fun getContact(opportunityId: Int): Observable<Response<OpportunityContact>> =
        service.getOpportunityContact(opportunityId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

    override fun getAdmins(opportunityId: Int): Observable<ApiPaginatedData<AdminProfileModel>> =
        service.getOpportunitiesAdmins(opportunityId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

    /**
     * Joins on behalf of an organization by sending {"organization": id}; no preference counters
     * are touched here.
     */
    override fun joinOpportunity(
        opportunityId: Int,
        organizationId: Int
    ): Observable<Response<OpportunityJoinResponse>> {
        val jsonParams: MutableMap<String, Any?> = ArrayMap()
        jsonParams["organization"] = organizationId
        return service.joinOpportunity(
            opportunityId,
            JSONObject(jsonParams.toMap()).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The first parameter is a whole opportunity model: its id is used for the request and its
     * userStatus decides the counter update below. The body always sends leave_type 2 with the
     * organization.
     */
    override fun leaveOpportunity(
        opportunityId: BaseOpportunityModel,
        organizationId: Int
    ): Observable<Response<Any>> {
        val jsonParams: MutableMap<String, Any?> = ArrayMap()
        jsonParams["organization"] = organizationId
        jsonParams["leave_type"] = 2
        return service.leaveOpportunity(
            opportunityId.id,
            JSONObject(jsonParams.toMap()).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
        )
            .doOnNext {
                // Counters change only on a successful response. voStateChanges always goes up by
                // one, and the joined count drops by one only if the model was JOINED, so leaving
                // an opportunity in another status leaves that count as it was.
                if (it.isSuccessful) {
                    ApplicationPreferences.voStateChanges++
                    if (opportunityId.userStatus == UserStatus.JOINED) ApplicationPreferences.joinedOpportunitiesCount -= 1
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Limits categories to the organizations currently stored in preferences and asks for up to
     * 200 in one page; approved is forwarded as withOpportunities, and null is passed through as
     * is.
     */
    override fun opportunitiesCategories(
        approved: Boolean?
    ): Observable<ApiPaginatedData<Organization.Category>> = service.getOpportunitiesCategories(
        withOpportunities = approved,
        organizations = formatToArray(ApplicationPreferences.userOrganizations.map { it.id }),
        limit = 200
    )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

    /**
     * Sends only the ids of the given consents under "consents"; an empty list sends an empty
     * collection rather than skipping the call.
     */
    override fun approveConsents(
        opportunityId: Int,
        consents: List<OpportunityConsent>
    ): Observable<Response<Unit>> {
        val jsonParams: MutableMap<String, Any?> = ArrayMap()
        jsonParams["consents"] = consents.map { it.id }
        return service.approveConsents(
            opportunityId,
            JSONObject(jsonParams.toMap()).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns the consents for one opportunity; their ids are what approveConsents sends back.
     */
    override fun getConsents(opportunityId: Int): Observable<Response<List<OpportunityConsent>>> =
        service.getConsents(opportunityId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

    /**
     * Fetches a results page from a URL supplied by the caller, forwarded unchanged, so paging and
     * filtering come from that URL rather than from a SearchOpportunityFilter.
     */
    override fun getFilteredOpportunitiesForUrl(url: String): Observable<ApiPaginatedData<OpportunitySearchModel>> =
        service.getFilteredOpportunitiesForUrl(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

}
