package com.telvaro.tribu.core.model.room.chat.model

/**
 * Where a chat attachment stands on this device. Stored by name (Gson) in the chat file state
 * preference.
 */
enum class ChatFileState {
    NONE, DOWNLOADING, UPLOADING, SAVED
}
