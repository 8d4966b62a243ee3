/*
 * Holds a plain text post element, serialized as a JSON object with type text and a nullable
 * value.
 */
package com.telvaro.tribu.core.api.post.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import timber.log.Timber

class SimpleTextElement private constructor() : IElement {

    private var simpleText: String? = null

    constructor(text: String?) : this() {
        simpleText = text
    }

    fun asText(): String? = simpleText

    override fun toJson(): JsonElement {
        val jsonElement = JsonObject()
        jsonElement.addProperty("type", "text")
        jsonElement.addProperty("value", simpleText)
        return jsonElement
    }

    companion object {
        /**
         * Returns null for other types. A value that is not a primitive, such as JSON null or an
         * object, still yields an element with null text, while a missing value field throws and
         * gives null.
         */
        fun parse(jsonObject: JsonObject): SimpleTextElement? {
            try {
                if ("text" != jsonObject.get("type").asString) {
                    return null
                }
                val element = SimpleTextElement()
                val textJson = jsonObject.get("value")
                if (textJson.isJsonPrimitive) {
                    element.simpleText = textJson.asString
                }
                return element
            } catch (e: Exception) {
                Timber.e(e, "Error parsing json")
            }
            return null
        }
    }
}
