/*
 * Reads a title, body, organization id and organization image out of a push message's aps JSON,
 * tolerating missing or wrongly typed fields. Each getter first fetches a nested object (alert or
 * organization) and then a primitive inside it, so any absent key, type mismatch or conversion
 * error yields null instead of an exception. Instances come only from parse, which keeps a
 * reference to the given object.
 */
package com.telvaro.tribu.core.fcm.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import timber.log.Timber

class MessageData
/**
 * data is non-null whenever it is built through parse, which is the only caller of this private
 * constructor, so the getters' non-null assertions on it hold.
 */
private constructor(private var data: JsonObject?, private val messageType: Int) : IMessageData {

    // Reads aps.alert.title; null when alert is missing, is not an object, or has no primitive
    // title.
    override fun getTitle(): String? {
            val alert = getJsonObject(this.data!!, "alert")
            return if (alert == null) null else this.getString(alert, "title")
        }

    override fun getMessage(): String? {
            val alert = getJsonObject(this.data!!, "alert")
            return if (alert == null) null else this.getString(alert, "body")
        }

    // Same value as organizationImage, read from aps.organization.image.
    override fun getImage(): String? {
            return organizationImage
        }

    // Reads aps.organization.id through getInteger, so a non-numeric id gives null.
    override fun getOrganizationId(): Int? {
            val organization = getJsonObject(this.data!!, "organization")
            return if (organization == null) null else this.getInteger(organization, "id")
        }

    val organizationImage: String?
        get() {
            val organization = getJsonObject(this.data!!, "organization")
            return if (organization == null) null else this.getString(organization, "image")
        }


    // Any primitive is returned as text: a number 5 gives "5" and true gives "true"; objects,
    // arrays and JSON null are skipped and give null.
    private fun getString(target: JsonObject?, key: String): String? {
        try {
            if (target != null && target.has(key)) {

                val element = target.get(key)
                if (element.isJsonPrimitive) {
                    return element.asString
                }
            }

        } catch (e: Exception) {
            Timber.e(e, "Error retrieving %s from message data", key)
        }

        return null
    }

    // A string primitive is converted as well, so "12" gives 12, while "abc" throws inside asInt,
    // is logged, and gives null.
    private fun getInteger(target: JsonObject?, key: String): Int? {
        try {
            if (target != null && target.has(key)) {
                val el = target.get(key)
                if (el.isJsonPrimitive) {
                    return el.asInt
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error retrieving %s from message data", key)
        }

        return null
    }

    // Returns only a nested object; a primitive or array under the key gives null, like a missing
    // key.
    private fun getJsonObject(target: JsonObject?, key: String): JsonObject? {
        try {
            if (target != null && target.has(key)) {
                val element = target.get(key)
                if (element.isJsonObject) {
                    return element.asJsonObject
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error retrieving %s object from message data", key)
        }

        return null
    }

    companion object {
        fun parse(data: JsonObject, messageType: Int): MessageData {
            return MessageData(data, messageType)
        }
    }
}
