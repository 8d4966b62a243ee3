/*
 * Presenter contract that deletes a post comment by its integer id.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.comments;

public interface INewsPostCommentsFragmentPresenter {
    void deleteComment(int commentId);
}
