/*
 * Describes one analytics event as a flat record that Gson can serialize, with a required event
 * name plus optional ids and details, each mapped to a snake_case JSON key. Instances are gathered
 * into the events list of an AnalyticsBody.
 */
package com.telvaro.tribu.core.api.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * Only eventName has no default, so a caller passes just the fields relevant to its event and
 * leaves the rest null. deviceType is "android" unless overridden. duration and fileSize are Long
 * while the other numeric ids are Int, and socialId is a String. eventDate is a plain String whose
 * format this class does not check.
 */
data class AnalyticsEvent(
    @SerializedName("event_name") val eventName: String,
    @SerializedName("device_type") val deviceType: String = "android",
    @SerializedName("event_date") val eventDate: String? = null,
    @SerializedName("executor_id") val executorId: Int? = null,
    @SerializedName("organization_id") val organizationId: Int? = null,
    @SerializedName("organization_type_id") val organizationTypeId: Int? = null,
    @SerializedName("user_id") val userId: Int? = null,
    @SerializedName("opportunity_id") val opportunityId: Int? = null,
    @SerializedName("opportunity_title") val opportunityTitle: String? = null,
    @SerializedName("status_id") val statusId: Int? = null,
    @SerializedName("municipality_id") val municipalityId: Int? = null,
    @SerializedName("report_id") val reportId: Int? = null,
    @SerializedName("post_id") val postId: Int? = null,
    @SerializedName("comment_id") val commentId: Int? = null,
    @SerializedName("like_id") val likeId: Int? = null,
    @SerializedName("room_id") val roomId: Int? = null,
    @SerializedName("room_type_id") val roomTypeId: Int? = null,
    @SerializedName("message_id") val messageId: Int? = null,
    @SerializedName("entity_id") val entityId: Int? = null,
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("value") val value: Int? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    @SerializedName("role_id") val roleId: Int? = null,
    @SerializedName("social_id") val socialId: String? = null,
    @SerializedName("group_id") val groupId: Int? = null,
    @SerializedName("parent_group_id") val parentGroupId: Int? = null,
    @SerializedName("group_type_id") val groupTypeId: Int? = null,
    @SerializedName("lowest_group") val lowestGroup: Boolean? = null,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("file_name") val fileName: String? = null,
    @SerializedName("file_format") val fileFormat: String? = null,
    @SerializedName("file_size") val fileSize: Long? = null,
)
