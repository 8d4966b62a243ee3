package com.telvaro.tribu.core.api.opportunity;

import com.telvaro.tribu.core.api.base.ApiPaginatedData;
import com.telvaro.tribu.core.api.base.BaseApiInteractor;
import com.telvaro.tribu.core.api.opportunity.model.OpportunityContact;
import com.telvaro.tribu.core.api.opportunity.model.OpportunityCreatedResponse;
import com.telvaro.tribu.core.api.opportunity.model.OpportunityJoinResponse;
import com.telvaro.tribu.core.api.opportunity.model.OpportunitySettingsResponse;
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter;
import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.core.model.PrivateOpportunityStatus;
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel;
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent;
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel;
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel;
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity;
import com.telvaro.tribu.core.model.room.organization.model.Organization;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import retrofit2.Response;

/**
 * The methods taking a Continuation have the shape of Kotlin suspend functions. The result is
 * delivered to the Continuation, and the Object return value may be the suspension marker instead
 * of a result.
 */
public interface IOpportunityInteractor extends BaseApiInteractor {

    /**
     * Loads results from a URL that is already built, instead of building one from filter
     * arguments.
     */
    Observable<ApiPaginatedData<OpportunitySearchModel>> getFilteredOpportunitiesForUrl(String url);

    Observable<ApiPaginatedData<OpportunitySearchModel>> searchOpportunities(SearchOpportunityFilter searchOpportunityFilter,
                                                                             String query,
                                                                             String cursor,
                                                                             String ordering,
                                                                             int userId,
                                                                             int limit);

    /**
     * This overload differs from the one above only in its third parameter, boolean versus String
     * cursor. A null third argument always selects the cursor overload, because a boolean cannot
     * be null.
     */
    Observable<ApiPaginatedData<OpportunitySearchModel>> searchOpportunities(SearchOpportunityFilter searchOpportunityFilter,
                                                                             String query,
                                                                             boolean searchOwn,
                                                                             String ordering,
                                                                             int userId,
                                                                             int limit);

    /**
     * opportunityId is a boxed Integer here and may be null, unlike the int used by
     * joinOpportunity.
     */
    Observable<Response<PrivateOpportunityStatus>> getOpportunityStatus(int userId, Integer opportunityId);

    Observable<Response<OpportunityJoinResponse>> joinOpportunity(int userId, int opportunityId);

    Observable<Response<OpportunityInfoModel>> getOpportunity(int opportunityId);

    Observable<ApiPaginatedData<AdminProfileModel>> getAdmins(int opportunityId);

    /**
     * Takes the whole opportunity model rather than just its id.
     */
    Observable<Response<Object>> leaveOpportunity(BaseOpportunityModel baseOpportunityModel, int userId);

    Observable<ApiPaginatedData<SimpleOpportunity>> getUserOpportunities(String mutualTabType, String username, int userId, int limit);

    /**
     * organizationId is boxed and may be null.
     */
    Observable<ApiPaginatedData<SimpleOpportunity>> getOwnApprovedOpportunities(Integer organizationId, String query, String ordering, int userId, int limit);

    Object shareOpportunity(int opportunityId, Continuation<? super Response<Object>> $completion);

    Observable<Response<List<OpportunityConsent>>> getConsents(int opportunityId);

    /**
     * The body type is Unit, so only the status carries information.
     */
    Observable<Response<Unit>> approveConsents(int opportunityId, List<OpportunityConsent> consentIds);

    Observable<Response<OpportunitySettingsResponse>> getOpportunitySettings(int opportunityId);

    /**
     * Takes no opportunity id, while getContact requires one.
     */
    Object createOpportunityContact(String firstName, String lastName, String phone, Continuation<? super Response<OpportunityContact>> $completion);

    Observable<Response<OpportunityContact>> getContact(int opportunityId);

    /**
     * maxVolunteers and organization are plain ints, but contactId and suitableForGroups are boxed
     * and may be null.
     */
    Object createOpportunity(String name, String nameLanguage, String description, String descriptionLanguage, String address, int maxVolunteers, int organization, Integer contactId, Boolean suitableForGroups, Continuation<? super Response<OpportunityCreatedResponse>> $completion);

    /**
     * isPrivate is a boxed Boolean and may be null.
     */
    Observable<ApiPaginatedData<Organization.Category>> opportunitiesCategories(Boolean isPrivate);

}
