/*
 * Single route out of the consents screen, passing the opportunity and the user status on to the
 * user-joined screen.
 */
package com.telvaro.tribu.ui.fragment.opportunity.consents;

import com.telvaro.tribu.core.model.UserStatus;
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel;

public interface OpportunityConsentsFragmentRouter {

    void showUserJoined(BaseOpportunityModel opportunity, UserStatus status);
}
