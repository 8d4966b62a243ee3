/*
 * Presenter contract shared by the create and edit post presenters. It covers picking media from a
 * Uri, handling selection and edit results, back presses, a discard confirmation and listener
 * setup.
 */
package com.telvaro.tribu.ui.fragment.post.base;

import android.net.Uri;

import com.telvaro.tribu.core.api.post.model.MediaItem;

import java.util.List;

public interface IBasePostEditCreatePresenter {

    void getPickItPath(Uri data);

    void onMediaSelected(List<MediaItem> data, boolean multi);

    void onMediaEdited(MediaItem data);

    void onBackPressed();

    void showDiscardDialog();

    void setListener();
}
