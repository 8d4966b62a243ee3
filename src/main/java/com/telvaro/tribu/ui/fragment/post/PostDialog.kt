/*
 * Abstract base for the post dialogs: each subclass supplies its layout through layoutId, and the
 * base inflates it, applies the dialog style and custom window params, and provides the injected
 * operation presenter. The Post to act on is taken from the "post" argument when the dialog is
 * created.
 */
package com.telvaro.tribu.ui.fragment.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.ui.base.presenter.BaseViewPresenter
import com.telvaro.tribu.ui.base.view.BaseDialogFragment
import com.telvaro.tribu.ui.base.view.BaseView
import com.telvaro.tribu.ui.view.applyCustomParams
import org.koin.android.ext.android.inject

abstract class PostDialog : BaseDialogFragment() {

    /**
     * Koin's inject is lazy, so the presenter is resolved the first time it is accessed.
     */
    val mPresenter: IPostOperationPresenter by inject()

    protected lateinit var post: Post

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, com.telvaro.general.R.style.DefaultAlertDialogStyle)
        // When the "post" argument is missing, post is never set, and any later read of it throws
        // UninitializedPropertyAccessException.
        arguments?.getParcelable<Post>("post")?.let {
            post = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // The custom params are applied again on every resume, once the dialog exists; while the
        // dialog is null nothing is applied.
        dialog?.run { applyCustomParams(this) }
    }

    override fun getPresenter(): BaseViewPresenter<BaseView> {
        // The base class gets the injected presenter through a cast, so the bound implementation
        // must also be a BaseViewPresenter.
        return mPresenter as BaseViewPresenter<BaseView>
    }

    protected abstract fun layoutId(): Int

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
