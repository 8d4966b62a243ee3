/*
 * Wraps the Retrofit organization service in Rx streams for organization, group, membership, stats
 * and user-moderation calls. Most methods pass their arguments straight to the matching service
 * call. Many also add subscribeOn(io) and observeOn(main), so the request runs off the main thread
 * and results arrive on it; the rest return the service stream untouched and leave threading to
 * the subscriber. Several methods build small JSON request bodies by hand from a string map. Two
 * flows write to ApplicationPreferences as a side effect: fetching joined organizations caches
 * them, and the unfiltered stats call caches reported hours; leaving an organization reuses the
 * first to refresh that cache.
 */
package com.telvaro.tribu.core.api.organization

import android.content.res.Resources
import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.telvaro.tribu.core.api.base.ApiPaginatedData
import com.telvaro.tribu.core.api.base.BaseApiManager
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.JoinGroup
import com.telvaro.tribu.core.model.JoinOrgInfoField
import com.telvaro.tribu.core.model.OrganizationJoinBody
import com.telvaro.tribu.core.model.OrganizationFieldsJoinBody
import com.telvaro.tribu.core.model.OrganizationSettings
import com.telvaro.tribu.core.model.OrganizationStat
import com.telvaro.tribu.core.model.room.organization.model.Group
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.AdditionalFieldsModel
import com.telvaro.tribu.core.model.room.user.User
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.formatToArray
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class OrganizationInteractor(disposable: CompositeDisposable, gson: Gson, resources: Resources, private val service: OrganizationService): BaseApiManager(disposable, gson, resources), IOrganizationInteractor {



    override fun listOrganizations(search: String?, limit: Int, offset: Int): Observable<ApiPaginatedData<Organization>> {
        // Filters are fixed here: only available organizations with the PUBLISHED status code are
        // requested, with to_join=false. A null search is left out of the query by Retrofit.
        return service.listOrganizations(search,
            true,
            Organization.OrganizationStatus.PUBLISHED.statusCode,
            false,
            limit,
            offset)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getOrganization(organizationId: Int): Observable<Response<Organization>> {

        // No schedulers are applied, so the request runs on whatever thread subscribes.
        return service.getOrganization(organizationId)
    }

    override fun getOrganizationSettings(organizationId: Int): Observable<Response<OrganizationSettings>> {
        return service.getOrganizationSettings(organizationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getGroups(organizationId: Int, opportunity: Int?): Observable<Response<ApiPaginatedData<Group>>> {

        // Limit and offset are passed as null, so neither is sent and the server's default page
        // applies; a null opportunity drops that filter too.
        return service.getGroups(organizationId, opportunity, null, null)
    }

    override fun getAdditionalFields(organizationId: Int): Observable<Response<AdditionalFieldsModel>> {

        return service.getAdditionalFields(organizationId)
    }

    override fun getGroup(organizationId: Int, groupId: Int): Observable<Response<Group>> {
        return service.getGroup(organizationId, groupId)
    }

    override fun joinOrganization(organizationId: Int, groupId: Int, organizationJoinBody: OrganizationJoinBody): Observable<Response<JoinGroup>> {
        return service.joinGroup(organizationId, groupId, organizationJoinBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun joinOrganization(
        organizationId: Int,
        groupId: Int,
        fields: List<JoinOrgInfoField>
    ): Observable<Response<JoinGroup>> {
        // Wrapping the field list in OrganizationFieldsJoinBody selects the user/join/ overload of
        // joinGroup rather than join/.
        return service.joinGroup(organizationId, groupId, OrganizationFieldsJoinBody(fields))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getOwnOrganizations(): Observable<Response<List<Organization>>> {
        return service.getUserOrganizations()
            .flatMap {
                // A present body replaces the cached list with a mutable copy; a null body, as on
                // an error response, clears the cache to an empty list. The original Response is
                // re-emitted unchanged either way, so callers still see the status code.
                it.body()?.let { mlist ->
                    ApplicationPreferences.userOrganizations = mlist.toMutableList()
                    Observable.just(it)
                } ?: run {
                    ApplicationPreferences.userOrganizations = arrayListOf()
                    Observable.just(it)
                }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun submitNeed(needText: String, organizationId: Int): Observable<Response<Any>> {


        // Produces a JSON body with one key; for example, needText "Food" gives
        // {"description":"Food"}, sent as application/json.
        val paramObject = ArrayMap<String, String>()
        paramObject["description"] = needText


        val body = JSONObject(paramObject.asIterable().associate { it.key to it.value as Any }
            .toMap()).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())


        return service.submitNeed(organizationId, body)
    }

    override fun leaveOrganization(organizationId: Int): Observable<Response<Any>> {
        // Once the leave call emits, whatever its HTTP status, the joined-organizations cache is
        // refreshed. The leave Response replaces the refresh result, and a failed refresh still
        // yields the leave Response, so the leave outcome is not lost.
        return service.leaveOrganization(organizationId)
            .flatMap { response ->
                getOwnOrganizations()
                    .map { response }
                    .onErrorReturnItem(response)
            }

    }

    override fun getOrganizationsStats(): Observable<ApiPaginatedData<OrganizationStat>> {
        // Passing null for both filters omits them from the query; each page's reportedHours is
        // stored in preferences before it reaches the subscriber.
        return service.getOrganizationsStats(null, null).doOnNext {
            ApplicationPreferences.reportedHoursF = it.reportedHours
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }



    override fun getAdmins(organizationId: Int): Observable<ApiPaginatedData<AdminProfileModel>> {
         // Relies on the service's default limit of 10000 to fetch the admins in one page. Where
         // subscribeOn sits in the chain does not change which thread the request runs on.
         return service.getOpportunitiesAdmins(organizationId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    override fun reportUser(userId: Int?, reason: Int?): Observable<Response<Any>> {
        val paramObject = ArrayMap<String, String>()
        // The reason is sent as a string: 3 becomes {"reason":"3"}, and a null reason becomes the
        // text "null".
        paramObject["reason"] = reason.toString()

        val body = JSONObject(paramObject.asIterable().associate {
            it.key to it.value as Any }.toMap()).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        return service.reportUser(userId, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    override fun getReportUserActions(): Observable<Response<List<InappropriateModel>>> {
        return service.getUserReportReasons().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    override fun blockUser(userId: Int?): Observable<Response<Any>> {
        return service.blockUser(userId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    override fun getBlockedUsers(): Observable<Response<List<User>>> {
       return service.getBlockedUser().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    override fun unblockUser(userId: Int): Observable<Response<Any>> {
        val paramObject = ArrayMap<String, String>()
        // The formatToArray result is turned into a string and stored as a string value, so
        // "users" is sent as a JSON string rather than a nested array.
        paramObject["users"] = formatToArray(intArrayOf(userId)).toString()

        val body = JSONObject(paramObject.asIterable().associate { it.key to it.value as Any }
            .toMap()).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        return service.unblockUser(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    override fun getOrganizationsStats(organizationId: Int, startDate: String?): Observable<OrganizationStat> {
        // Narrows the stats to one organization and emits only the first item of data. An empty
        // data list makes first() throw, and the stream then delivers that as an error.
        return service.getOrganizationsStats(formatToArray(intArrayOf(organizationId)), startDate).map { it.data.first() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


}
