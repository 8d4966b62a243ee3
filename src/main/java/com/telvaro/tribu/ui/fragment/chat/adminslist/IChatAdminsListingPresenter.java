/*
 * Row actions from the admin list: open a profile from its model, or message an admin by id.
 */
package com.telvaro.tribu.ui.fragment.chat.adminslist;

import com.telvaro.tribu.core.model.AdminProfileModel;

public interface IChatAdminsListingPresenter {

    void onAdminClick(AdminProfileModel admin);

    void onMessageWithAdminClick(int adminId);
}
