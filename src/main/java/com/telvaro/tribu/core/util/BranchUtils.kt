package com.telvaro.tribu.core.util

import com.telvaro.tribu.core.preference.ApplicationPreferences
import org.json.JSONObject

/**
 * Stores the referral a Branch link (or a scanned invite) carries: its organization, group,
 * opportunity, phone and whether the opportunity is private. Only the keys the link has are
 * written, in one edit; ids are kept as the text the link holds.
 */
fun JSONObject.parseBranchIoParams() {
    fun text(vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
        if (has(key) && !isNull(key)) optString(key).takeIf { it.isNotBlank() } else null
    }

    val organizationId = text("\$org_id", "org_id", "organization_id")
    val groupId = text("\$group_id", "group_id")
    val voId = text("vo_id", "\$vo_id", "opportunity_id")
    val phone = text("phone", "\$phone", "phone_number")
    val isPrivateKey = listOf("is_private", "\$is_private", "vo_is_private").firstOrNull { has(it) }
    if (organizationId == null && groupId == null && voId == null && phone == null && isPrivateKey == null) return

    ApplicationPreferences.beginBulkEdit()
    try {
        organizationId?.let { ApplicationPreferences.referralOrganizationId = it }
        groupId?.let { ApplicationPreferences.referralGroupId = it }
        voId?.let { ApplicationPreferences.referralVoId = it }
        phone?.let { ApplicationPreferences.referralPhone = it }
        isPrivateKey?.let { ApplicationPreferences.referralVoIsPrivate = optBoolean(it) }
    } catch (e: Exception) {
        ApplicationPreferences.cancelBulkEdit()
        throw e
    }
    ApplicationPreferences.commitBulkEdit()
}
