/*
 * Contract for the admin profile screen. The presenter fills in the photo, the name, the list of
 * managed organizations and their count, and listens to back and message taps as Unit streams.
 */
package com.telvaro.tribu.ui.fragment.chat.adminprofile;

import com.telvaro.tribu.core.model.AdminManagesAdapterModel;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Unit;

public interface ChatAdminProfileView extends BaseFragmentView {

    void setPhoto(String photo);

    void setName(String name);

    void setAdapter(List<AdminManagesAdapterModel> organizations);

    /**
     * The count is passed separately from the list given to setAdapter.
     */
    void setManagesCount(int count);

    Observable<Unit> onBackClick();

    Observable<Unit> onMessageClick();
}
