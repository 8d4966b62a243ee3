/*
 * View contract shared by the create and edit post screens. It exposes the media adapter and list,
 * the author and organization labels, the post text, and click streams for picking media and
 * closing. Presenters push media in through showMedia and read it back through getMediaList.
 */
package com.telvaro.tribu.ui.fragment.post.base;

import com.telvaro.tribu.core.api.post.model.MediaItem;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.post.media.adapter.PostMediaAdapter;

import io.reactivex.Observable;

import java.util.List;

import kotlin.Unit;

public interface BasePostEditCreateFragmentView extends BaseFragmentView {

    PostMediaAdapter getAdapter();

    Observable<Unit> selectMediaClick();

    Observable<Unit> closeClick();

    void showMedia(List<MediaItem> data);

    /**
     * This overload adds one ready MediaItem, while the other overload takes a whole list.
     */
    void showMedia(MediaItem ready);

    List<MediaItem> getMediaList();

    Boolean hasNoMedia();

    void setUserName(String username);

    void setUserPhoto(String photo);

    void setOrgName(String orgname);

    String getPostText();

    void closeItself();

    void onListSizeChanged();

    void showMediaPickerDialog(boolean allow);
}
