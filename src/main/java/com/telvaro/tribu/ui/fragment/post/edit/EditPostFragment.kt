/*
 * Fragment for the edit-post screen. Its presenter comes from Koin and is handed to the base
 * fragment through getPresenter. The fragment exposes the save and back button clicks as
 * observables and fills the text field when the presenter asks. createExtras packs a Post under
 * the "post" key, and the presenter reads it back when the view is created.
 */
package com.telvaro.tribu.ui.fragment.post.edit

import android.os.Bundle
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.util.WindowNavigationBehaviour
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreateFragment
import com.telvaro.tribu.ui.view.WindowBehavior
import io.reactivex.Observable
import kotlinx.android.synthetic.main.edit_post_fragment_layout.*
import org.koin.android.ext.android.inject

class EditPostFragment :
    BasePostEditCreateFragment(),
    EditPostFragmentView {

    override val mPresenter: IEditPostFragmentPresenter by inject()

    /**
     * The unchecked cast lets the base fragment drive the presenter through its generic base type,
     * and it holds only while the injected presenter extends BaseFragmentPresenter.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    companion object {
        // The key "post" must match the one EditPostFragmentPresenter reads in onViewCreated, or
        // the screen opens with no post.
        fun createExtras(post: Post): Bundle {
            val b = Bundle()
            b.putParcelable("post", post)
            return b
        }
    }

    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder()
            .adjustSoftInput(16)
            .windowNavigationBehavior(WindowNavigationBehaviour.colored(R.color.light_grey, null))
            .build()
    }

    /**
     * Emits once per tap, and the presenter filters each tap and turns it into an upload task.
     */
    override fun savePostClick(): Observable<Unit> {
        return post_edit_complete_button.clicks()
    }

    override fun setPostText(text: String) {
        post_text.setText(text)
    }

    override fun closeClick(): Observable<Unit> {
        return back_btn.clicks()
    }

    override fun layoutId() = R.layout.edit_post_fragment_layout
}
