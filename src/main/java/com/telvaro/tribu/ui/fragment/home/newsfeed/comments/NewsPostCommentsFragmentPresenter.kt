/*
 * Drives the comments screen for one news post. It reads the post from the fragment arguments and
 * fetches the current profile. Only after the profile arrives does it show the user's avatar and
 * attach a paginated comments adapter, which pulls pages through getData. Sending or deleting a
 * comment goes through the post interactor, adjusts the post's local comment count and resets the
 * adapter so the list reloads. On destroy, a delayed PostUploadedEvent is broadcast if the
 * blocked-users preference changed while the screen was open.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.comments

import android.os.Handler
import android.widget.Toast

import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.post.IPostInteractor
import com.telvaro.tribu.core.api.post.model.PostComment
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.model.event.PostUploadedEvent
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.profile.model.Profile
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.fragment.home.newsfeed.comments.adapter.PostCommentsAdapter
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NewsPostCommentsFragmentPresenter(
    disposable: CompositeDisposable,
    private val iPostInteractor: IPostInteractor,
    private val iProfileInteractor: IProfileInteractor,
    private val iOrganizationInteractor: IOrganizationInteractor
) : BaseFragmentPresenter<NewsPostCommentsFragmentView, Any>(disposable), INewsPostCommentsFragmentPresenter,
    IDataEndlessAdapterDataProvider<PostComment> {

    private var post: Post? = null
    /**
     * Snapshot taken when the presenter is built; onDestroy compares it with the preference's
     * value at that time.
     */
    private val blockedList = ApplicationPreferences.blockedUsers
    private var profile: Profile? = null
    private var postCommentsAdapter: PostCommentsAdapter? = null

    override fun onViewCreated() {
        super.onViewCreated()
        val args = arguments
        if (args != null) {
            // If the "post" argument is absent, post stays null, and getData, sendComment and
            // deleteComment all dereference it with !!.
            args.getParcelable<Post>("post")?.let {
                post = it
            }
        }

        // get current profile
        addSubscription(
            iProfileInteractor
                .getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    profile = it
                    showUserPhoto(profile!!.image)
                    // The adapter is attached only from the success branch, so if the profile
                    // fetch fails no comments are shown.
                    loadPostComments(profile!!.pk)
                }, {
                    view?.showError(it.toString())
                })
        )

        // view!! requires the view to be attached when onViewCreated runs.
        addSubscription(
            view!!.onBackClick()
                .subscribe {
                    doBackPress()
                }
        )
        addSubscription(
            view!!.sendClick()
                .subscribe {
                    sendComment()
                }
        )
    }

    override fun onDestroy() {
        if (blockedList != ApplicationPreferences.blockedUsers) {
            // The Handler binds to the looper of the thread calling onDestroy; the event fires
            // 1100 ms later, after this presenter has finished destroying.
            Handler().postDelayed({
                RxBus.get().post(PostUploadedEvent())
            }, 1100)
        }

        super.onDestroy()
    }

    private fun sendComment() {
        val commentText = view?.getCommentText()
        // A null result (no view) and an empty string both return before showLoading, so no
        // request is made.
        if (commentText.isNullOrEmpty()) {
            return
        }

        view?.showLoading()
        iPostInteractor.load(
            iPostInteractor.addPostComment(post!!.id, view?.getCommentText() ?: ""),
            {
                // The local count tracks the server change, e.g. 4 becomes 5, without refetching
                // the post.
                post!!.commentsCount = post!!.commentsCount + 1

                view?.let {
                    it.clearCommentText()
                    it.hideLoading()
                    it.showDataLoading()
                }

                // Reset makes the adapter request pages again through getData, so the new comment
                // appears in the reloaded list.
                postCommentsAdapter!!.reset()
            }, {
                view?.hideLoading()
                view?.showError(it.toString())
            })
    }

    private fun loadPostComments(profilePk: Int) {
        if (postCommentsAdapter == null) {
            // The adapter is created once. Later profile emissions reuse it and only hand it to
            // the view again.
            postCommentsAdapter = PostCommentsAdapter(
                this,
                object : PostCommentsAdapter.PostCommentsEventsListener() {
                    override fun onDeleteCommentClick(comment: PostComment) {
                        view?.showDeleteCommentDialog(comment.id)
                    }

                    override fun onStartDataLoad(offset: Int) {
                        view?.showDataLoading()
                    }

                    override fun onSuccessDataLoad(offset: Int, count: Int) {
                        // Runs after every successful page load, so the list scrolls to the end
                        // after each load, including after a reset.
                        view?.scrollToEnd()
                        view?.hideDataLoading()
                    }

                    override fun onErrorDataLoad(error: Throwable, offset: Int) {
                        view?.hideDataLoading()
                    }
                })
        }

        view?.setCommentsAdapter(postCommentsAdapter!!)
    }

    override fun getData(offset: Int, limit: Int): Observable<out IPaginatedData<out PostComment>> {
        // Offset and limit come from the adapter's pagination.
        return iPostInteractor.getPostComments(post!!.id, offset, limit)
    }

    private fun showUserPhoto(imageUrl: String?) {
        view?.let {
            it.showUserAvatar(imageUrl)
        }
    }

    override fun deleteComment(commentId: Int) {
        view?.showLoading()
        iPostInteractor.load(
            iPostInteractor.deletePostComment(post!!.id, commentId),
            {
                // Mirrors the send path, e.g. 5 becomes 4.
                post!!.commentsCount = post!!.commentsCount - 1

                view?.let {
                    it.hideLoading()
                    it.showDataLoading()
                    // The toast is shown only while a view is attached, because it sits inside
                    // view?.let.
                    Toast.makeText(context, R.string.comment_deleted_message, Toast.LENGTH_SHORT).show()
                }

                postCommentsAdapter!!.reset()
            }, {
                view?.hideLoading()
                view?.showError(it.toString())
            })
    }
}
