/*
 * Contract for the chat screen. The presenter sets up the message list for a room, pushes new and
 * deleted messages, and toggles the admins and file-picker icons. It also shows a per-message
 * menu. User input arrives as RxJava streams, with typed message text carried as a String.
 */
package com.telvaro.tribu.ui.fragment.chat.messages;

import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ChatFragmentView extends BaseFragmentView {

    void setupChatMessagesAdapter(int roomId, boolean isAdmin, AdminProfileModel currentAdmin);

    void showAdminsIcon(boolean isVisible);

    void setUserCount(Integer usersCount);

    void newMessage(ChatMessage message);

    /**
     * Removes a message by its id, not by its list position.
     */
    void deleteMessage(int messageId);

    void showFilePickerIcon(boolean isVisible);

    void showFilePicker();

    /**
     * The presenter decides the allowed actions through canDelete and canCopy and passes the code
     * to run as callbacks. alignEnd picks which side the menu lines up with.
     */
    void showMessageMenu(ChatMessage message, boolean alignEnd, boolean canDelete, boolean canCopy, Function0<Unit> onCopy, Function0<Unit> onDelete);

    Observable<String> onSendMessageClick();

    Observable<Unit> onChatUsersClick();

    Observable<Unit> onFileClick();

    Observable<Unit> onBackClick();
}
