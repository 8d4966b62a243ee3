/*
 * A single text item of a post, typed "text" by default.
 */
package com.telvaro.tribu.core.model.room.post.model

data class PostTextData (
		val type: String = "text",
		val value: String?
)
