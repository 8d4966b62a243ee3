/*
 * Holds the app's persisted settings and session values as delegated properties of a single
 * Kotpref object, so reading or writing a property goes through the preference store. Plain values
 * use typed int, boolean, float and string delegates. Lists and the nullable push record are
 * stored as Gson JSON. The one method edits the chat file state list and stores it again by
 * reassigning the property.
 */
package com.telvaro.tribu.core.preference

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.gsonpref.gsonNullablePref
import com.chibatching.kotpref.gsonpref.gsonPref
import com.telvaro.tribu.core.api.chat.model.ChatFileStateModel
import com.telvaro.tribu.core.model.AwaitReferalPush
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.organization.model.Organization

object ApplicationPreferences : KotprefModel() {
    /**
     * Int delegates return their given default, such as -1 here, until a value has been stored.
     */
    var currentProfileId: Int by intPref(-1)
    var isUserAdmin: Boolean by booleanPref(false)
    var userOrganizations: MutableList<Organization> by gsonPref(arrayListOf())
    var userOpportunities: MutableList<SimpleOpportunity> by gsonPref(arrayListOf())
    var currentOrgId: Int by intPref(-1)
    var apiDeviceId: Int by intPref(-1)
    var temporaryAuthToken: String by stringPref()
    var authToken: String by stringPref()
    var hasFcmToken: Boolean by booleanPref(false)
    var fcmToken: String by stringPref()
    var notificationEnabled: Boolean by booleanPref(true)
    var voTranslationEnabled: Boolean by booleanPref(false)
    var referralOrganizationId: String by stringPref()
    var referralGroupId: String by stringPref()
    var referralPhone: String by stringPref()
    var referralVoId: String by stringPref()
    var referralVoIsPrivate: Boolean by booleanPref(false)
    /**
     * Nullable Gson delegate, so this reads null until an object has been stored.
     */
    var awaitReferalOrgJoinPush: AwaitReferalPush? by gsonNullablePref()
    var hasSeenDashboardKonfetti: Boolean by booleanPref(false)
    var showLocationPopup: Boolean by booleanPref(true)
    var voStateChanges: Int by intPref(-500)
    var adminsChatsCount: Int by intPref(0)
    var groupsChatsCount: Int by intPref(0)
    var joinedOpportunitiesCount: Int by intPref(0)
    var userCountryIso2: String by stringPref()
    var showVirtualCategoriesIcon: Boolean by booleanPref(true)
    var currentTabPosition: Int by intPref(-1)
    var awsAccessKeyId: String by stringPref()
    var awsSecretAccessKey: String by stringPref()
    var awsBucket: String by stringPref()
    var chatFilesState: MutableList<ChatFileStateModel> by gsonPref(arrayListOf())
    var maxChatFileSize: Int by intPref(20)
    var mobileAppUpdate: Boolean by booleanPref(true)
    var mobileAppForceUpdate: Boolean by booleanPref(false)
    var toolTipAvailable: Boolean by booleanPref(false)
    var reportedHoursF: Float by floatPref(0f)
    /**
     * This list is read-only, so a change means assigning a new list.
     */
    var blockedUsers: List<Int> by gsonPref(emptyList())

    // Replaces the stored state for the same file and messages, then persists the list.
    fun updateChatFileState(state: ChatFileStateModel) {
        val filesState = chatFilesState
        // Only the first entry whose path and both message ids all match is removed. For example,
        // with [A, B] where B matches, the result is [A, state], so the updated entry moves to the
        // end. With no match, the state is simply appended.
        filesState.firstOrNull {
            it.filePath == state.filePath &&
                    it.localMessageId == state.localMessageId &&
                    it.remoteMessageId == state.remoteMessageId
        }?.let { filesState.remove(it) }
        filesState.add(state)
        // This assignment hands the edited list back to the delegate to be stored.
        chatFilesState = filesState
    }
}
