/*
 * Holds a metadata post element whose single string value round-trips through a JSON object with
 * type metadata. Instances come only from parse, since the constructor is private.
 */
package com.telvaro.tribu.core.api.post.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import timber.log.Timber

class MetaDataElement private constructor() : IElement {

    var value: String? = null
        private set

    override fun toJson(): JsonElement {
        val jsonMetaData = JsonObject()
        jsonMetaData.addProperty("type", "metadata")
        jsonMetaData.addProperty("value", value)
        return jsonMetaData
    }

    companion object {
        /**
         * Returns null for any other type; a missing type or value field throws, is logged, and
         * also gives null.
         */
        fun parse(jsonObject: JsonObject): MetaDataElement? {
            try {
                if ("metadata" != jsonObject.get("type").asString) {
                    return null
                }
                val element = MetaDataElement()
                element.value = jsonObject.get("value").asString
                return element
            } catch (e: Exception) {
                Timber.e(e, "Error parsing json")
            }
            return null
        }
    }
}
