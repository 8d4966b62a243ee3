/*
 * View contract for the news feed: adapter setup and reload, the empty state, delete and
 * inappropriate dialogs for a single Post, and a popup menu anchored to a View.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed;

import android.view.View;

import com.telvaro.tribu.core.model.room.post.model.Post;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

public interface NewsFeedFragmentView extends BaseFragmentView {
    void setNewsAdapter();

    void showEmptyState(boolean show);

    void showDeletePostDialog(Post post);

    void reloadAdapterData();

    void showInappropriatePostDialog(Post post);

    /**
     * Returns a Disposable to hold and dispose of, whereas onMenuClick returns an Observable to
     * subscribe to.
     */
    Disposable onLogoClick();

    void showMenu();
    void hideMenu();
    Observable<Unit> onMenuClick();
    void showMenuButton();
    void createPopupMenu(View view);
}
