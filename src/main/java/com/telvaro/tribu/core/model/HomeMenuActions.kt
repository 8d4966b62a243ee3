package com.telvaro.tribu.core.model

import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization

/**
 * GET users/actions/: for each action, the organizations in which the user may take it.
 */
data class HomeMenuActions(
    @SerializedName("create_report_for")
    val createReportFor: List<SimpleOrganization> = emptyList(),
    @SerializedName("submit_need_for")
    val submitNeedFor: List<SimpleOrganization> = emptyList(),
    @SerializedName("add_new_vo_to")
    val addNewVoTo: List<SimpleOrganization> = emptyList(),
    @SerializedName("new_post_for")
    val newPostFor: List<SimpleOrganization> = emptyList()
)
