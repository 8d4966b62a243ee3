package com.telvaro.tribu.core.model.room.post.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A picture, video or link attached to a post. file is the full media URL, preview a still image
 * of it; a link attachment has url and title instead.
 */
@Parcelize
data class PostAttachment(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName(value = "post", alternate = ["post_id"])
    val postId: Int = 0,
    @SerializedName("type")
    val type: AttachmentType? = null,
    @SerializedName("file")
    val file: String? = null,
    @SerializedName("preview")
    val preview: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("title")
    val title: String? = null
) : Parcelable {

    /**
     * The numbers are the "type" values of the API (uploads send 1 for a picture and 2 for a
     * video).
     */
    enum class AttachmentType {
        @SerializedName("1")
        IMAGE,

        @SerializedName("2")
        VIDEO,

        @SerializedName("3")
        LINK
    }
}
