/*
 * Create-post presenter contract that adds nothing to the shared post editor presenter.
 */
package com.telvaro.tribu.ui.fragment.post.create;

import com.telvaro.tribu.ui.fragment.post.base.IBasePostEditCreatePresenter;

public interface ICreatePostFragmentPresenter extends IBasePostEditCreatePresenter {

}
