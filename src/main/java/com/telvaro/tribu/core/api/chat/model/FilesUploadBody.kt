/*
 * Request body that pairs message text with its attached files; both default to empty.
 */
package com.telvaro.tribu.core.api.chat.model

import com.telvaro.tribu.core.model.room.chat.model.ChatFile

data class FilesUploadBody(
    private val text: String = "",
    private val attachments: List<ChatFile> = emptyList()
)
