/*
 * Edit-screen view: the shared post editor view plus a setter for the post text and a stream of
 * save clicks.
 */
package com.telvaro.tribu.ui.fragment.post.edit;

import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreateFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface EditPostFragmentView extends BasePostEditCreateFragmentView {

    void setPostText(String text);

    Observable<Unit> savePostClick();

}
