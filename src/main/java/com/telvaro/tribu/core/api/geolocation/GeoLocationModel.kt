/*
 * Holds one IP geolocation JSON response as parsed by Gson, with each snake_case JSON key bound to
 * a camelCase property through its SerializedName annotation.
 */
package com.telvaro.tribu.core.api.geolocation

import com.google.gson.annotations.SerializedName

/**
 * Every property besides countryCode is private, so countryCode is the only field code outside
 * this class can read, though the generated equals, hashCode and toString still cover all of them.
 */
data class GeoLocationModel(
    @SerializedName("asn") private val asn: String,
    @SerializedName("city") private val city: String,
    @SerializedName("completed_requests") private val completedRequests: Int,
    @SerializedName("continent") private val continent: String,
    @SerializedName("continent_code") private val continentCode: String,
    @SerializedName("country") private val country: String,
    @SerializedName("country_capital") private val countryCapital: String,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("country_flag") private val countryFlag: String,
    @SerializedName("country_neighbours") private val countryNeighbours: String,
    @SerializedName("country_phone") private val countryPhone: String,
    @SerializedName("currency") private val currency: String,
    @SerializedName("currency_code") private val currencyCode: String,
    @SerializedName("currency_plural") private val currencyPlural: String,
    @SerializedName("currency_rates") private val currencyRates: String,
    @SerializedName("currency_symbol") private val currencySymbol: String,
    @SerializedName("ip") private val ip: String,
    @SerializedName("isp") private val isp: String,
    @SerializedName("latitude") private val latitude: String,
    @SerializedName("longitude") private val longitude: String,
    @SerializedName("org") private val org: String,
    @SerializedName("region") private val region: String,
    @SerializedName("success") private val success: Boolean,
    @SerializedName("timezone") private val timezone: String,
    @SerializedName("timezone_dstOffset") private val timezoneDstOffset: String,
    @SerializedName("timezone_gmt") private val timezoneGmt: String,
    @SerializedName("timezone_gmtOffset") private val timezoneGmtOffset: String,
    @SerializedName("timezone_name") private val timezoneName: String,
    @SerializedName("type") private val type: String,
)
