/*
 * Callbacks from the chat message adapter for file attachments. They start, open or cancel a
 * download, or cancel an upload tied to a room and a message.
 */
package com.telvaro.tribu.ui.fragment.chat.messages.adapter;

import com.telvaro.tribu.core.api.chat.model.ChatFileStateModel;
import com.telvaro.tribu.core.model.room.chat.model.ChatFile;

public interface ChatFileActionListener {

    void downloadFile(ChatFile file, int messageId);

    /**
     * The file status comes as a String, along with the item's adapter position.
     */
    void openFile(ChatFile file, String fileStatus, int position);

    void cancelDownload(long downloadId);

    void cancelUploadFile(ChatFileStateModel stateModel, int roomId, int messageId);
}
