/*
 * One translated result, together with the source language the service detected; both fields may
 * be null.
 */
package com.telvaro.tribu.core.api.translate.model.translate

import com.google.gson.annotations.SerializedName

data class Translations(

	@field:SerializedName("translatedText")
	val translatedText: String? = null,

	@field:SerializedName("detectedSourceLanguage")
	val detectedSourceLanguage: String? = null
)
