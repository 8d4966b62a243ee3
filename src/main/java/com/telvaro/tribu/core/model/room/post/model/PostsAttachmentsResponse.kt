package com.telvaro.tribu.core.model.room.post.model

import com.google.gson.annotations.SerializedName

/**
 * POST posts/filter_post_attachments/: the attachments of the requested posts, each naming its
 * post.
 */
data class PostsAttachmentsResponse(
    @SerializedName("attachments")
    val attachments: List<PostAttachment>? = null
)
