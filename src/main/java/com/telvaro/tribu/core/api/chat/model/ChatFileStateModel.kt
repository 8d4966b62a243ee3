/*
 * Snapshot of one chat file's transfer. The uploader sets percentage from 0 to 100, and the -1
 * defaults mark ids that do not apply, such as downloadId during an upload.
 */
package com.telvaro.tribu.core.api.chat.model

import com.telvaro.tribu.core.model.room.chat.model.ChatFileState

data class ChatFileStateModel(
        val filePath: String,
        val percentage: Int,
        val state: ChatFileState,
        val localMessageId: Int,
        val remoteMessageId: Int = -1,
        val remoteFileID: Int? = -1,
        val downloadId: Long = -1L,
        val uploadId: Int = -1
)
