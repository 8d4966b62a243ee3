/*
 * Router contract with four navigation calls. Each one passes the selected Organization on to the
 * screen it opens.
 */
package com.telvaro.tribu.ui.fragment.organization.select;

import com.telvaro.tribu.core.model.room.organization.model.Organization;

public interface OrganizationsSelectFragmentRouter {
    void showCreatePost(Organization organization);
    void showCreateVo(Organization organization);
    void showSuggestNeed(Organization organization);
    void showAddEventSelectVo(Organization organization);
}
