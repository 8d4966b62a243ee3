/*
 * Holds app-wide persisted settings in one Kotpref object: opportunity sort choices, the
 * opportunity search filter, language, tooltip flags, a deeplink, the current address and
 * user-popup bookkeeping. The search filter is stored as a raw JSON string and read or written
 * through the paired get/set functions.
 */
package com.telvaro.tribu.core.preference

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import com.google.gson.Gson
import com.telvaro.tribu.core.api.opportunity.model.SearchOpportunityFilter
import com.telvaro.tribu.core.model.OpportunitySortBy
import com.telvaro.tribu.core.util.SupportedLanguage
import com.telvaro.tribu.core.util.getCurrentLocale

object PersistencePreference: KotprefModel() {

    var opportunitySortBy by enumValuePref(OpportunitySortBy.DATE_CREATED)
    var opportunitySortCustomOrder by booleanPref(false)
    var searchOpportunityFilter by nullableStringPref()
    /**
     * A stored JSON string is parsed with Gson; when nothing is stored, a fresh default
     * SearchOpportunityFilter is returned.
     */
    fun getSearchOpportunityFilter(): SearchOpportunityFilter =
        searchOpportunityFilter?.let {
            Gson().fromJson(it, SearchOpportunityFilter::class.java)
        } ?: SearchOpportunityFilter()

    /**
     * Serializes with Gson so the getter can parse it back.
     */
    fun setSearchOpportunityFilter(filter: SearchOpportunityFilter) {
        searchOpportunityFilter = Gson().toJson(filter)
    }


    /**
     * The default comes from the device locale's language mapped through
     * SupportedLanguage.fromStringCode, computed when the object is initialized.
     */
    var selectedLanguageCode by stringPref(SupportedLanguage.fromStringCode(context.getCurrentLocale().language).code)

    var showVoShareTooltip by booleanPref(true)
    var showAdminsTooltip by booleanPref(true)
    var screenDeeplink by stringPref("")

    var currentAddressId by intPref(-1)
    var lastShowUserPopup by longPref()
    var userPopupShowCount by intPref()

}
