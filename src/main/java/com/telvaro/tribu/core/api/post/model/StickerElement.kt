/*
 * Represents a sticker post element whose value is an image string, written and read as a JSON
 * object with type sticker.
 */
package com.telvaro.tribu.core.api.post.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import timber.log.Timber

class StickerElement(val image: String) : IElement {

    override fun toJson(): JsonElement {
        val jsonElement = JsonObject()
        jsonElement.addProperty("type", "sticker")
        jsonElement.addProperty("value", image)
        return jsonElement
    }

    companion object {
        /**
         * Yields an element only when type is sticker and value is a JSON primitive; a number such
         * as 5 becomes the string 5. Every other case falls through to null, and exceptions are
         * logged first.
         */
        fun parse(jsonObject: JsonObject): StickerElement? {
            try {
                when {
                    "sticker" != jsonObject.get("type").asString -> return null
                    else -> {
                        val stickerJson = jsonObject.get("value")
                        when {
                            stickerJson.isJsonPrimitive -> {
                                val sticker = stickerJson.asString
                                return StickerElement(sticker)
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                Timber.e(e, "Error parsing json")
            }
            return null
        }
    }
}
