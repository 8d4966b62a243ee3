package com.telvaro.tribu.core.api.base

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * A failed request. The backend answers errors with {"error": {field: message, ...}} (field
 * errors, kept as apiErrorBody) or {"detail": "..."}; statusCode is the HTTP status, 0 when no
 * response arrived. toString() gives the text to show to the user.
 *
 * Gson reads it through Deserializer, so the Throwable fields are never touched by reflection.
 */
@JsonAdapter(ApiError.Deserializer::class)
class ApiError(
    message: String? = null,
    val apiErrorBody: JsonElement? = null,
    var statusCode: Int = 0,
    val detail: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {

    override fun toString(): String =
        detail ?: firstMessage(apiErrorBody) ?: message ?: ""

    class Deserializer : JsonDeserializer<ApiError> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ApiError {
            if (!json.isJsonObject) return ApiError(apiErrorBody = json)
            val root = json.asJsonObject
            val detail = root.get("detail")?.takeIf { it.isJsonPrimitive }?.asString
            // Field errors are normally wrapped in "error"; an unwrapped body is kept whole.
            val body = root.get("error") ?: if (detail == null) root else null
            return ApiError(message = detail, apiErrorBody = body, detail = detail)
        }
    }

    private companion object {
        /** The first message found in an error body: a string, or the first one inside it. */
        fun firstMessage(element: JsonElement?): String? = when {
            element == null || element.isJsonNull -> null
            element.isJsonPrimitive -> element.asString
            element.isJsonArray -> element.asJsonArray.firstNotNullOfOrNull { firstMessage(it) }
            else -> element.asJsonObject.entrySet().firstNotNullOfOrNull { firstMessage(it.value) }
        }
    }
}
