/*
 * Shows the screen for writing a new post. Its presenter comes from Koin, and it turns taps on the
 * complete button and the back button into Observable streams that the presenter subscribes to.
 * The layout's synthetic views supply both buttons.
 */
package com.telvaro.tribu.ui.fragment.post.create

import android.annotation.SuppressLint
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.fragment.post.base.BasePostEditCreateFragment
import io.reactivex.Observable
import kotlinx.android.synthetic.main.create_post_fragment_layout.*
import org.koin.android.ext.android.inject

class CreatePostFragment : BasePostEditCreateFragment(), CreatePostFragmentView {

    /**
     * Koin resolves this lazily on first access, so each fragment gets the presenter built by the
     * module's factory.
     */
    override val mPresenter: ICreatePostFragmentPresenter by inject()

    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        // The generic arguments are erased, so at runtime this cast checks only the
        // BaseFragmentPresenter type.
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    @SuppressLint("CheckResult")
    override fun createPostClick(): Observable<Unit> = post_create_complete_button.clicks()

    override fun closeClick(): Observable<Unit> = back_btn.clicks()

    override fun layoutId(): Int = R.layout.create_post_fragment_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
