/*
 * Presenter contract for deleting a Post, which is passed together with a no-argument Kotlin
 * callback named tryAgain.
 */
package com.telvaro.tribu.ui.fragment.post;

import com.telvaro.tribu.core.model.room.post.model.Post;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface IPostOperationPresenter {

    void deletePost(Post post, Function0<Unit> tryAgain);

}
