/*
 * Shows the comments of one post and a field for writing a new comment. The presenter comes lazily
 * from Koin and drives the screen through the view methods. It reads the back and send clicks, the
 * comment text and list end-reached events. In return it toggles the loading indicator, supplies
 * the list adapter, shows the user's avatar and asks for delete confirmation. The refresh spinner
 * is switched on in `onViewCreated`, so the screen reads as loading until the presenter calls
 * `hideDataLoading`.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.home.newsfeed.comments.adapter.PostCommentsAdapter
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.WindowBehavior
import com.telvaro.tribu.ui.view.adapter.NpaLinearLayoutManager
import com.telvaro.tribu.ui.view.adapter.interfaces.OnListEndReachedListener
import com.telvaro.tribu.ui.view.applyCustomParams
import io.reactivex.Observable
import kotlinx.android.synthetic.main.news_feed_comments_layout.*
import org.koin.android.ext.android.getKoin

class NewsPostCommentsFragment : BaseFragment(), NewsPostCommentsFragmentView {

    override fun layoutId(): Int = R.layout.news_feed_comments_layout
    /**
     * Resolved from Koin on first access. `LazyThreadSafetyMode.NONE` has no locking, so this must
     * only be touched from one thread (the main thread here).
     */
    val mPresenter: INewsPostCommentsFragmentPresenter by lazy(LazyThreadSafetyMode.NONE) {
        getKoin()
            .get<INewsPostCommentsFragmentPresenter>()
    }
    /**
     * Unchecked cast: the base class needs the presenter with loose generic types, and a mismatch
     * would only fail where those types are used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    /**
     * Resizes the window when the keyboard opens, so the comment field and send button stay above
     * it.
     */
    override fun onSetupWindowBehavior(): WindowBehavior =
        WindowBehavior.Builder()
            .adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            .build()

    companion object {
        // Whatever reads these arguments must use the same "post" key.
        fun createExtras(post: Post): Bundle =
            Bundle()
                .apply {
                    putParcelable("post", post)
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        news_feed_post_comments_list_refresh.isRefreshing = true
        news_feed_post_comments_list.layoutManager = NpaLinearLayoutManager(context)
    }

    override fun onBackClick(): Observable<Unit> =
        back_btn.clicks()

    override fun sendClick(): Observable<Unit> =
        news_feed_post_comments_send_button.clicks()

    override fun getCommentText(): String =
        news_feed_post_comment.text.toString()

    override fun clearCommentText() {
        news_feed_post_comment.setText("")
    }

    override fun showUserAvatar(ava: String?) {
        news_feed_post_comments_user_avatar.setUrl(ava, true)
    }

    override fun showDataLoading() {
        news_feed_post_comments_list_refresh.apply {
            // Enabled first because a disabled refresh layout is not meant to show its spinner.
            isEnabled = true
            isRefreshing = true
        }
    }

    override fun hideDataLoading() {
        news_feed_post_comments_list_refresh.apply {
            // Disabled while idle, so the user cannot start a pull-to-refresh gesture.
            isEnabled = false
            isRefreshing = false
        }
    }

    override fun setCommentsAdapter(adapter: PostCommentsAdapter) {
        news_feed_post_comments_list.apply {

            // Without this, each new adapter would add another end-reached listener, and older
            // listeners would keep paging adapters no longer shown.
            clearOnScrollListeners()
            this.adapter = adapter
            addOnScrollListener(OnListEndReachedListener(adapter))
        }
    }

    override fun scrollToEnd() {
        news_feed_post_comments_list.scrollToPosition(0)
    }

    override fun showDeleteCommentDialog(commentId: Int) {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.delete_comment_dialog_layout, null)
        val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle).apply {
            setContentView(dialogView)
            // Builds the dialog before `applyCustomParams` and `show` run on it.
            create()
        }
        dialog.applyCustomParams()
        dialogView.findViewById<ExtendedButton>(R.id.delete_comment_confirm_btn).setOnClickListener {
            // Closes the dialog before deleting, so a second tap cannot reach a dialog that is
            // still open.
            dialog.cancel()
            mPresenter.deleteComment(commentId)
        }
        dialogView.findViewById<ExtendedButton>(R.id.delete_comment_cancel_btn).setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

}
