/*
 * Base dialog fragment that attaches its presenter to a view as soon as the fragment attaches to a
 * context. It can be hidden through the parent fragment's child manager or closed by popping the
 * navigation back stack.
 */
package com.telvaro.tribu.ui.base.view

import android.content.Context

import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController

import com.telvaro.tribu.ui.base.presenter.BaseViewPresenter

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getPresenter(): BaseViewPresenter<BaseView>?

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachPresenter()
    }

    private fun onAttachPresenter() {
        getPresenter()?.onAttach(createView())
    }

    /**
     * The default view wraps the host activity, which must be a BaseActivity; subclasses may
     * return another BaseView.
     */
    open fun createView(): BaseView {
        return SimpleView(activity as BaseActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun hide() {
        // Hides without removing, so the dialog stays in the parent's child fragment manager;
        // requires a parent fragment.
        requireParentFragment().childFragmentManager.beginTransaction().hide(this).commit()
    }

    fun close() {
        findNavController().popBackStack()
    }
}
