/*
 * Contract for the main screen presenter: it handles an in-app link Uri and opens an opportunity
 * or chat room by id.
 */
package com.telvaro.tribu.ui.activity.main;

import android.net.Uri;

public interface IMainActivityPresenter {
    void parseInAppAction(Uri uri);

    void openOpportunity(int opportunityId);

    void openChatRoom(int roomId);
}
