/*
 * View contract for a post's comments: back and send clicks as Observables, comment text that is
 * read and cleared, an avatar URL, a comments adapter, scrolling to the end, and delete
 * confirmation by comment id.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.comments;

import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView;
import com.telvaro.tribu.ui.fragment.home.newsfeed.comments.adapter.PostCommentsAdapter;

import io.reactivex.Observable;

import kotlin.Unit;

public interface NewsPostCommentsFragmentView extends BaseFragmentView {
    Observable<Unit> onBackClick();

    void showUserAvatar(String imageUrl);

    void setCommentsAdapter(PostCommentsAdapter commentsAdapter);

    Observable<Unit> sendClick();

    String getCommentText();

    void clearCommentText();

    void scrollToEnd();

    void showDeleteCommentDialog(int commentId);
}
