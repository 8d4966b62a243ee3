/*
 * Gson model holding the list of translations in a translate response.
 */
package com.telvaro.tribu.core.api.translate.model.translate

import com.google.gson.annotations.SerializedName

data class Data(

	@field:SerializedName("translations")
	val translations: ArrayList<Translations> = ArrayList()
)
