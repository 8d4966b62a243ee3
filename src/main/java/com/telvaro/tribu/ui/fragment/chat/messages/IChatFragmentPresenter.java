/*
 * Chat presenter entry points for attachments. It is given a storage helper, receives chosen media
 * and handles message taps. It also starts, opens and cancels file downloads and uploads.
 */
package com.telvaro.tribu.ui.fragment.chat.messages;

import com.anggrayudi.storage.SimpleStorageHelper;
import com.telvaro.tribu.core.api.chat.model.ChatFileStateModel;
import com.telvaro.tribu.core.api.post.model.MediaItem;
import com.telvaro.tribu.core.model.room.chat.model.ChatFile;
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage;

import java.util.ArrayList;

public interface IChatFragmentPresenter {

    void setStorageHelper(SimpleStorageHelper storageHelper);

    void onMediaSelected(ArrayList<MediaItem> images);

    void pickFilesForUpload();

    void onMessageClick(ChatMessage message);

    /**
     * downloadId is a boxed Integer, so a caller may pass null.
     */
    void onFileDownloadClick(ChatFile file, Integer downloadId);

    void openFile(ChatFile file, String mimeType, Integer position);

    void openAddToCalendar(int eventId);

    void cancelDownload(long downloadId);

    void onCancelUploadFile(ChatFileStateModel fileStateModel, int id, int status);
}
