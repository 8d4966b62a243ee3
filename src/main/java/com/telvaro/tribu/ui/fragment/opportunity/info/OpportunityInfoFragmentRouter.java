/*
 * Navigation targets from the opportunity details screen: the joined and consent screens, the
 * organization, an admin chat or profile, and the calendar picker.
 */
package com.telvaro.tribu.ui.fragment.opportunity.info;

import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.core.model.UserStatus;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel;
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent;

import java.util.List;

public interface OpportunityInfoFragmentRouter {

    void showUserJoined(BaseOpportunityModel opportunity, UserStatus status);

    void showConsentScreen(BaseOpportunityModel opportunity,
                           List<OpportunityConsent> opportunityConsents);

    /**
     * The organization is addressed by int id, while the other routes pass full model objects.
     */
    void openOrganization(int orgId);

    void openChatWithAdmin(ChatRoom chatRoom);

    void openAdminProfile(AdminProfileModel profile);

    void openAddToCalendar(BaseOpportunityModel opportunity);
}
