/*
 * Holds a push sender and its string key/value data, with lookup by key and a printable form.
 */
package com.telvaro.tribu.core.fcm.model

class GCMRawMessage(private val from: String, val data: Map<String, String>) {
    fun getStringData(key: String): String? {
        return data[key]
    }

    override fun toString(): String {
        return "From $from data $data"
    }


}
