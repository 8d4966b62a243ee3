/*
 * Top-level Gson model of a translate response, wrapping its data object.
 */
package com.telvaro.tribu.core.api.translate.model.translate

import com.google.gson.annotations.SerializedName

data class TranslationData(

	@field:SerializedName("data")
	val data: Data? = Data()
)
