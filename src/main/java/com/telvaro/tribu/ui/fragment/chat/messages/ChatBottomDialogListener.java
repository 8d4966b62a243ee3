/*
 * Choices offered by the chat attachment bottom dialog: pick media or pick a file.
 */
package com.telvaro.tribu.ui.fragment.chat.messages;

public interface ChatBottomDialogListener {

    void pickMedia();

    void pickFile();
}
