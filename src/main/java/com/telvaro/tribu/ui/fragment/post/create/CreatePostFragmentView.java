/*
 * Create-screen view: the shared post editor view plus a stream that emits each create-post click.
 */
package com.telvaro.tribu.ui.fragment.post.create;

import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreateFragmentView;

import io.reactivex.Observable;

import kotlin.Unit;

public interface CreatePostFragmentView extends BasePostEditCreateFragmentView {

    Observable<Unit> createPostClick();

}
