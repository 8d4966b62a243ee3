/*
 * Represents a dictionary post element: a text value plus an array of integer theme ids. It is
 * converted to and from a JSON object with the fields type, value and themes.
 */
package com.telvaro.tribu.core.api.post.model

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import timber.log.Timber

class DictionaryElement internal constructor(
        private val value: String,
        private val themes: IntArray
) : IElement {

    override fun toJson(): JsonElement {
        val jsonTheme = JsonObject()
        jsonTheme.addProperty("type", "dictionary")
        jsonTheme.addProperty("value", value)

        val jsonArray = JsonArray()
        // Themes are written in array order, so parse rebuilds the same IntArray; for example,
        // themes 3 and 7 become the JSON array [3,7].
        themes.forEach { jsonArray.add(it) }

        jsonTheme.add("themes", jsonArray)
        return jsonTheme
    }

    fun asText(): String = value

    companion object {
        /**
         * Returns null when type is not dictionary; a missing or wrongly typed type, themes or
         * value field throws inside the try, is logged, and also yields null.
         */
        fun parse(jsonObject: JsonObject): DictionaryElement? {
            try {
                if ("dictionary" != jsonObject.get("type").asString) {
                    return null
                }
                val jsonThemes = jsonObject.get("themes").asJsonArray
                val themes = IntArray(jsonThemes.size())
                for (i in themes.indices) {
                    themes[i] = jsonThemes[i].asInt
                }
                val value = jsonObject.get("value").asString
                return DictionaryElement(value, themes)
            } catch (e: Exception) {
                Timber.e(e, "Error parsing json")
            }
            return null
        }
    }
}
