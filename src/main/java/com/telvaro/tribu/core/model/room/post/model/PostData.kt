package com.telvaro.tribu.core.model.room.post.model

/**
 * Values that a post's metadata elements refer to by key; a missing key has no text.
 */
class PostData(private val data: Map<String, String>?) {

    fun getData(key: String): String? = data?.get(key)
}
