/*
 * Callbacks the main screen presenter drives. They show a loaded opportunity or chat room, or
 * switch among the top-level destinations.
 */
package com.telvaro.tribu.ui.activity.main;

import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;
import com.telvaro.tribu.core.model.room.opportunity.OpportunityInfoModel;
import com.telvaro.tribu.ui.base.view.BaseView;

public interface MainActivityView extends BaseView {

    /**
     * Takes a full model, unlike the presenter's id-based openOpportunity.
     */
    void showOpportunityPage(OpportunityInfoModel opportunityInfoModel);

    void openChatRoom(ChatRoom chatRoom);

    void navigateToHome();

    void navigateToProfile();

    void navigateToReportedHours();

    void navigateToJoinOrg();

    void navigateToCreateReport();

    void navigateToLanguageScreen();
}
