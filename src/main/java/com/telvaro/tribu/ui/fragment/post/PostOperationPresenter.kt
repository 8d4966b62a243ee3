/*
 * Deletes a post through the interactor while the attached view shows a loading state, then runs
 * the caller's callback on success or shows the error's text on failure.
 */
package com.telvaro.tribu.ui.fragment.post

import com.telvaro.tribu.core.api.post.IPostInteractor
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.ui.base.presenter.BaseViewPresenter
import com.telvaro.tribu.ui.base.view.BaseView

class PostOperationPresenter(private val iPostInteractor: IPostInteractor) :
    BaseViewPresenter<BaseView>(), IPostOperationPresenter {

    override fun deletePost(post: Post, onSuccess: () -> Unit) {
        view?.showLoading()
        iPostInteractor.load(
            iPostInteractor.deletePost(post.id),
            {
                view?.hideLoading()
                // Runs even when no view is attached, because only the view calls are null-safe.
                onSuccess()
            },
            {
                view?.hideLoading()
                view?.showError(it.toString())
            }
        )
    }
}
