/*
 * Contract for the admin list screen. The presenter supplies the admins and the chat's image and
 * title, and listens for back taps.
 */
package com.telvaro.tribu.ui.fragment.chat.adminslist;

import com.telvaro.tribu.core.model.AdminProfileModel;
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Unit;

public interface ChatAdminsListingView extends BaseFragmentView {

    void setAdapter(List<AdminProfileModel> admins);

    /**
     * Takes the whole ChatRoom rather than an image reference, leaving the choice of picture to
     * the view.
     */
    void setChatImage(ChatRoom chatRoom);

    void setChatTitle(String title);

    Observable<Unit> onBackClick();
}
