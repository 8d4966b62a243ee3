/*
 * Assembles the application's Koin modules into one static list and exposes it through a single
 * static getter. Each element comes from a module getter declared elsewhere. Five shared modules
 * from KoinModuleKt come first: support, database, GCM block, network and composite disposable.
 * Then come 57 modules for the main and photo editor activities and for the login, home, chat,
 * organization, opportunity, event, post, profile and settings screens. After the list is built it
 * is only read, so every caller gets the same modules in the same order, and the only call needed
 * is to access the class.
 */
package com.telvaro.tribu.core.di.component;

import com.telvaro.tribu.core.di.module.KoinModuleKt;
import com.telvaro.tribu.ui.activity.main.MainActivityModuleKt;
import com.telvaro.tribu.ui.activity.photoeditor.PhotoEditorActivityModuleKt;
import com.telvaro.tribu.ui.fragment.chat.adminprofile.ChatAdminProfileModuleKt;
import com.telvaro.tribu.ui.fragment.chat.adminslist.ChatAdminsListingModuleKt;
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.dashboard.info.IDashboardFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.dashboard.organiztion.IDashboardOrganizationsFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.HomeFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.chats.ChatsFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.newsfeed.NewsFeedFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.newsfeed.comments.NewsPostCommentsFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.opportunities.OpportunitiesFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.opportunities.filter.IOpportunitySearchFilterFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.opportunities.map.IOpportunitiesMapFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.ProfileFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.edit.IEditProfileFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.events.EventsFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.events.add.done.AddEventDoneFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.events.add.schedule.AddEventScheduleFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo.AddEventVoFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.events.add.text.AddEventTextFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.events.approve.IApproveEventFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.events.edit.EditEventScheduleFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.settings.SettingsFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.settings.about.SettingsAboutFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.list.IAddressesListingFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.SearchAddressFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.settings.blocked.BlockedUsersModuleKt;
import com.telvaro.tribu.ui.fragment.home.profile.settings.qr.IQrScanerFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.language.LanguageFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.login.code.LoginCodeFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.login.location.ILocationEnableFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.login.phone.LoginPhoneFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.login.profile.CreateProfileFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.login.terms.LoginTermsApproveModuleKt;
import com.telvaro.tribu.ui.fragment.needs.SuggestNeedFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.needs.success.SuggestNeedSuccessFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.calendar.AddToCalendarOpportunityModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.consents.IOpportunityConsentsFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.create.CreateOpportunityFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.info.IOpportunityInfoFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.joined.IOpportunityJoinedFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.private_.JoinPrivateOpportunityFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.status.JoinOpportunityErrorStatusFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.opportunity.success.CreateOpportunitySuccessFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.join.JoinOrganizationFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.leave.LeaveOrganizationFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.listing.IOrganizationsListingFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.pending.JoinOrganizationPendingFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.private_.JoinOrganizationPrivateOpportunityFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.search.SearchOrganizationFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.organization.success.JoinOrganizationSuccessFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.post.PostOperationModuleKt;
import com.telvaro.tribu.ui.fragment.post.create.CreatePostFragmentModuleKt;
import com.telvaro.tribu.ui.fragment.post.edit.EditPostFragmentModuleKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.koin.core.module.Module;

/**
 * Holds no instance state, since the one field and its getter are both static. The JVM builds the
 * list on the first active use of the class, normally the first getAppComponent call, not when the
 * process starts. The JVM locks class initialization, so if two threads call the getter at once,
 * each module getter still runs only one time. Most entries come in through imports, but the
 * organization select module is written with its full package path inside the array.
 */
public final class AppComponentKt {
    /**
     * The list is built once, when this class is first initialized, and every module getter runs
     * at that point. If any getter throws, class initialization fails, and any later access throws
     * NoClassDefFoundError. listOf over an array gives a fixed-size list, so a module is added or
     * removed by editing this array. The KoinModuleKt modules come first, followed by the activity
     * and fragment modules. If two modules declare the same definition, Koin either rejects the
     * load or lets the later one win, depending on its override setting, so declare each type only
     * once. The organization select module has the same class name as the imported listing module,
     * so it is referenced by its fully qualified name.
     */
    private static final List<Module> appComponent = CollectionsKt.listOf(new Module[]{KoinModuleKt.getSupportModule(), KoinModuleKt.getDatabaseModule(), KoinModuleKt.getGcmBlockModule(), KoinModuleKt.getKoinNetworkModule(), KoinModuleKt.getCompositeDisposableModule(), MainActivityModuleKt.getMainActivityModule(), LoginPhoneFragmentModuleKt.getPhoneLoginModule(), LanguageFragmentModuleKt.getLanguageFragmentModule(), LoginCodeFragmentModuleKt.getLoginCodeFragmentModule(), CreateProfileFragmentModuleKt.getCreateProfileFragmentModule(), SearchOrganizationFragmentModuleKt.getSearchOrganizationModule(), JoinOrganizationFragmentModuleKt.getJoinOrganizationInfoModule(), OrganizationInfoFragmentModuleKt.getOrganizationInfoModule(), SuggestNeedFragmentModuleKt.getSuggestNeedFragmentModule(), SuggestNeedSuccessFragmentModuleKt.getSuggestNeedSuccessFragmentModule(), CreateOpportunityFragmentModuleKt.getCreateOpportunityFragmentModule(), CreateOpportunitySuccessFragmentModuleKt.getCreateOpportunitySuccessFragmentModule(), NewsFeedFragmentModuleKt.getNewsFeedFragmentModule(), HomeFragmentModuleKt.getHomeFragmentModule(), ChatsFragmentModuleKt.getChatsFragmentModule(), ChatFragmentModuleKt.getChatFragmentModule(), EventsFragmentModuleKt.getEventsFragmentModule(), ProfileFragmentModuleKt.getProfileFragmentModule(), SettingsFragmentModuleKt.getSettingsFragmentModule(), SettingsAboutFragmentModuleKt.getSettingsAboutFragmentModule(), NewsPostCommentsFragmentModuleKt.getNewsPostCommentsFragmentModule(), CreatePostFragmentModuleKt.getCreatePostFragmentModule(), EditPostFragmentModuleKt.getEditPostFragmentModule(), PostOperationModuleKt.getPostOperationModule(), PhotoEditorActivityModuleKt.getPhotoEditorActivityModule(), IDashboardFragmentModuleKt.getDashboardFragmentModule(), OpportunitiesFragmentModuleKt.getOpportunitiesFragmentModule(), AddEventVoFragmentModuleKt.getAddEventVoFragmentModule(), AddEventScheduleFragmentModuleKt.getAddEventScheduleFragmentModule(), EditEventScheduleFragmentModuleKt.getEditEventScheduleFragmentModule(), AddEventTextFragmentModuleKt.getAddEventTextFragmentModule(), AddEventDoneFragmentModuleKt.getAddEventDoneFragmentModule(), IEditProfileFragmentModuleKt.getEditProfileFragmentModule(), IApproveEventFragmentModuleKt.getApproveEventFragmentModule(), IOpportunitiesMapFragmentModuleKt.getOpportunitiesMapFragmentModule(), IOpportunitySearchFilterFragmentModuleKt.getOpportunitySearchFilterFragmentModule(), IOpportunityInfoFragmentModuleKt.getOpportunityInfoFragmentModule(), IOpportunityJoinedFragmentModuleKt.getOpportunityJoinedFragmentModule(), ILocationEnableFragmentModuleKt.getLocationEnableFragmentModule(), IQrScanerFragmentModuleKt.getQrScanerFragmentModule(), JoinOrganizationPendingFragmentModuleKt.getJoinOrganizationPendingFragment(), JoinOrganizationSuccessFragmentModuleKt.getJoinOrganizationSuccessFragment(), LeaveOrganizationFragmentModuleKt.getLeaveOrganizationFragment(), IDashboardOrganizationsFragmentModuleKt.getDashboardOrganizationsFragmentModule(), IOrganizationsListingFragmentModuleKt.getOrganizationsListingFragmentModule(), com.telvaro.tribu.ui.fragment.organization.select.IOrganizationsSelectFragmentModuleKt.getOrganizationsSelectFragmentModule(), ChatAdminProfileModuleKt.getChatAdminProfileFragmentModule(), ChatAdminsListingModuleKt.getChatAdminsListingFragmentModule(), SearchAddressFragmentModuleKt.getSearchAddressModule(), IAddressesListingFragmentModuleKt.getAddressesListingFragmentModule(), AddToCalendarOpportunityModuleKt.getAddToCalendarOpportunityModule(), IOpportunityConsentsFragmentModuleKt.getOpportunityConsentsModule(), JoinOpportunityErrorStatusFragmentModuleKt.getJoinOpportunityErrorStatusFragmentModule(), JoinPrivateOpportunityFragmentModuleKt.getJoinPrivateOpportunityFragmentModule(), JoinOrganizationPrivateOpportunityFragmentModuleKt.getJoinOrganizationPrivateOpportunityFragmentModule(), LoginTermsApproveModuleKt.getLoginTermsApproveFragmentModule(), BlockedUsersModuleKt.getBlockedUsersFragmentModule()});

    /**
     * Returns the list built at class initialization, the same object on every call, so repeated
     * calls hand out the same Module instances rather than new ones. Indexes follow the array
     * order: index 0 is the support module, 4 the composite disposable module, 5 the main activity
     * module, and the last, index 61, the blocked users module, for a size of 62.
     */
    public static final List<Module> getAppComponent() {
        return appComponent;
    }
}
