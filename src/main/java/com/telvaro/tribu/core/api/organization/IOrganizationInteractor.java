/*
 * Declares the organization operations the app calls as RxJava Observables. They cover browsing
 * and loading organizations, joining and leaving, groups and join fields, settings, admins and
 * stats, plus blocking and reporting users. Fifteen of the nineteen methods wrap their result in
 * retrofit2.Response, so callers can check the HTTP status before reading the body. The two stats
 * calls, getAdmins and listOrganizations return their data unwrapped.
 */
package com.telvaro.tribu.core.api.organization;

import com.telvaro.tribu.core.api.base.ApiPaginatedData;
import com.telvaro.tribu.core.api.base.BaseApiInteractor;
import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.core.model.JoinGroup;
import com.telvaro.tribu.core.model.JoinOrgInfoField;
import com.telvaro.tribu.core.model.OrganizationJoinBody;
import com.telvaro.tribu.core.model.OrganizationSettings;
import com.telvaro.tribu.core.model.OrganizationStat;
import com.telvaro.tribu.core.model.room.organization.model.Group;
import com.telvaro.tribu.core.model.room.organization.model.Organization;
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.AdditionalFieldsModel;
import com.telvaro.tribu.core.model.room.user.User;
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public interface IOrganizationInteractor extends BaseApiInteractor {

    /**
     * Stats for one organization from startDate. The no-arg overload below returns a paginated list
     * instead.
     */
    Observable<OrganizationStat> getOrganizationsStats(int organizationId, String startDate);

    Observable<ApiPaginatedData<OrganizationStat>> getOrganizationsStats();

    Observable<Response<List<User>>> getBlockedUsers();

    Observable<Response<Object>> unblockUser(int userId);

    Observable<Response<Object>> leaveOrganization(int organizationId);

    /**
     * blockUser and reportUser take boxed Integer ids while unblockUser takes an int, so only the
     * first two compile with a null argument.
     */
    Observable<Response<Object>> blockUser(Integer userId);

    Observable<Response<Object>> submitNeed(String needText, int organizationId);

    /**
     * Report reasons come back as InappropriateModel, the same type IPostInteractor uses for
     * inappropriate-post reasons.
     */
    Observable<Response<List<InappropriateModel>>> getReportUserActions();

    Observable<ApiPaginatedData<AdminProfileModel>> getAdmins(int organizationId);

    Observable<Response<Object>> reportUser(Integer userId, Integer reasonId);


    Observable<Response<Group>> getGroup(int organizationId, int groupId);

    Observable<Response<OrganizationSettings>> getOrganizationSettings(int organizationId);

    /**
     * The two join overloads differ only in how the join answers travel: as a list of
     * JoinOrgInfoField or as a prebuilt OrganizationJoinBody. Both yield a JoinGroup inside a
     * Response.
     */
    Observable<Response<JoinGroup>> joinOrganization(int organizationId, int groupId, List<JoinOrgInfoField> dynamicModelList);

    Observable<Response<JoinGroup>> joinOrganization(int organizationId, int groupId, OrganizationJoinBody organizationJoinBody);

    Observable<Response<AdditionalFieldsModel>> getAdditionalFields(int organizationId);

    /**
     * opportunity is boxed, so callers may pass null.
     */
    Observable<Response<ApiPaginatedData<Group>>> getGroups(int organizationId, Integer opportunity);

    Observable<Response<Organization>> getOrganization(int organizationId);

    /**
     * Offset paging: limit 20 with offset 40 asks for the third page of twenty matches for search.
     */
    Observable<ApiPaginatedData<Organization>> listOrganizations(String search, int limit, int offset);

    Observable<Response<List<Organization>>> getOwnOrganizations();
}
