/*
 * Gson model of the server configuration response, in which any key missing from the JSON keeps
 * its declared default of 0, false or null. Only six properties can be read from outside the
 * class. The private fields appear only in equals, hashCode and toString. DeviceInteractor copies
 * four of the public properties into ApplicationPreferences.
 */
package com.telvaro.tribu.core.api.device.model

import com.google.gson.annotations.SerializedName

class Configuration {

    /**
     * This and the following private fields have no accessors, so they take part only in equality,
     * hashing and the string form.
     */
    @SerializedName("default_code")
    private var defaultCode: Int = 0

    @SerializedName("group_pending_approval_owner_required")
    private var groupPendingApprovalOwnerRequired: Int = 0

    @SerializedName("hidden_org_id")
    private var hiddenOrgId: Int = 0

    @SerializedName("login_active")
    private var loginActive: Boolean = false

    @SerializedName("maintenance_time")
    private var maintenanceTime: Boolean = false

    @SerializedName("muni_dashboard_is_visible")
    private var muniDashboardIsVisible: Boolean = false

    @SerializedName("opportunity_pending_approval_owner_required")
    private var opportunityPendingApprovalOwnerRequired: Int = 0

    @SerializedName("organization_pending_approval_owner_required")
    private var organizationPendingApprovalOwnerRequired: Int = 0

    @SerializedName("public_vo_is_visible")
    private var publicVoIsVisible: Boolean = false

    @SerializedName("refresh_time")
    private var refreshTime: Int = 0

    @SerializedName("registration_active")
    private var registrationActive: Boolean = false

    @SerializedName("send_message_is_active")
    private var sendMessageIsActive: Boolean = false

    @SerializedName("user_has_approved_report")
    private var userHasApprovedReport: Boolean = false

    @SerializedName("virtual_vo_category_id")
    private var virtualVoCategoryId: Int = 0

    /**
     * Copied by DeviceInteractor into showVirtualCategoriesIcon.
     */
    @SerializedName("virtual_vo_enabled")
    var virtualVoEnabled: Boolean = false
        private set

    /**
     * Copied unchanged into ApplicationPreferences.maxChatFileSize.
     */
    @SerializedName("chat_upload_file_size")
    var chatUploadFileSize: Int = 0
        private set

    /**
     * This flag and mobileAppForceUpdate are stored as separate preferences, so a consumer can
     * tell an optional update from a forced one.
     */
    @SerializedName("mobile_app_update")
    var mobileAppUpdate: Boolean = false
        private set

    @SerializedName("mobile_app_force_update")
    var mobileAppForceUpdate: Boolean = false
        private set

    @SerializedName("show_info_modal")
    var showInfoModal: Boolean = false
        private set

    /**
     * Null when the key is absent, and compared and hashed null-safely below.
     */
    @SerializedName("info_modal_message")
    var infoModalMessage: String? = null
        private set

    /**
     * Compares all 20 fields, private ones included, so two responses that differ only in, say,
     * refreshTime are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Configuration) return false

        if (defaultCode != other.defaultCode) return false
        if (groupPendingApprovalOwnerRequired != other.groupPendingApprovalOwnerRequired) return false
        if (hiddenOrgId != other.hiddenOrgId) return false
        if (loginActive != other.loginActive) return false
        if (maintenanceTime != other.maintenanceTime) return false
        if (muniDashboardIsVisible != other.muniDashboardIsVisible) return false
        if (opportunityPendingApprovalOwnerRequired != other.opportunityPendingApprovalOwnerRequired) return false
        if (organizationPendingApprovalOwnerRequired != other.organizationPendingApprovalOwnerRequired) return false
        if (publicVoIsVisible != other.publicVoIsVisible) return false
        if (refreshTime != other.refreshTime) return false
        if (registrationActive != other.registrationActive) return false
        if (sendMessageIsActive != other.sendMessageIsActive) return false
        if (userHasApprovedReport != other.userHasApprovedReport) return false
        if (virtualVoCategoryId != other.virtualVoCategoryId) return false
        if (virtualVoEnabled != other.virtualVoEnabled) return false
        if (chatUploadFileSize != other.chatUploadFileSize) return false
        if (mobileAppUpdate != other.mobileAppUpdate) return false
        if (mobileAppForceUpdate != other.mobileAppForceUpdate) return false
        if (showInfoModal != other.showInfoModal) return false
        if (infoModalMessage != other.infoModalMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as 31 * result + value, where a Boolean counts as 1 or 0 and a
        // null string as 0. With defaultCode 2 and groupPendingApprovalOwnerRequired 1, the first
        // two steps give 63, which is then multiplied by 31 for each of the remaining 18 fields.
        // Int overflow wraps, and an all-default instance hashes to 0.
        var result = defaultCode
        result = 31 * result + groupPendingApprovalOwnerRequired
        result = 31 * result + hiddenOrgId
        result = 31 * result + (if (loginActive) 1 else 0)
        result = 31 * result + (if (maintenanceTime) 1 else 0)
        result = 31 * result + (if (muniDashboardIsVisible) 1 else 0)
        result = 31 * result + opportunityPendingApprovalOwnerRequired
        result = 31 * result + organizationPendingApprovalOwnerRequired
        result = 31 * result + (if (publicVoIsVisible) 1 else 0)
        result = 31 * result + refreshTime
        result = 31 * result + (if (registrationActive) 1 else 0)
        result = 31 * result + (if (sendMessageIsActive) 1 else 0)
        result = 31 * result + (if (userHasApprovedReport) 1 else 0)
        result = 31 * result + virtualVoCategoryId
        result = 31 * result + (if (virtualVoEnabled) 1 else 0)
        result = 31 * result + chatUploadFileSize
        result = 31 * result + (if (mobileAppUpdate) 1 else 0)
        result = 31 * result + (if (mobileAppForceUpdate) 1 else 0)
        result = 31 * result + (if (showInfoModal) 1 else 0)
        result = 31 * result + (infoModalMessage?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists all 20 fields in declaration order, including the private ones.
     */
    override fun toString(): String {
        return "Configuration(" +
                "defaultCode=$defaultCode, " +
                "groupPendingApprovalOwnerRequired=$groupPendingApprovalOwnerRequired, " +
                "hiddenOrgId=$hiddenOrgId, " +
                "loginActive=$loginActive, " +
                "maintenanceTime=$maintenanceTime, " +
                "muniDashboardIsVisible=$muniDashboardIsVisible, " +
                "opportunityPendingApprovalOwnerRequired=$opportunityPendingApprovalOwnerRequired, " +
                "organizationPendingApprovalOwnerRequired=$organizationPendingApprovalOwnerRequired, " +
                "publicVoIsVisible=$publicVoIsVisible, " +
                "refreshTime=$refreshTime, " +
                "registrationActive=$registrationActive, " +
                "sendMessageIsActive=$sendMessageIsActive, " +
                "userHasApprovedReport=$userHasApprovedReport, " +
                "virtualVoCategoryId=$virtualVoCategoryId, " +
                "virtualVoEnabled=$virtualVoEnabled, " +
                "chatUploadFileSize=$chatUploadFileSize, " +
                "mobileAppUpdate=$mobileAppUpdate, " +
                "mobileAppForceUpdate=$mobileAppForceUpdate, " +
                "showInfoModal=$showInfoModal, " +
                "infoModalMessage=$infoModalMessage)"
    }

}
