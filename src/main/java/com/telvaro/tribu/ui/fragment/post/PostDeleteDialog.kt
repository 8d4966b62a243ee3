/*
 * Confirmation dialog for deleting the post held by PostDialog. Confirm asks the shared presenter
 * to delete the post, and when deletePost runs its callback the dialog posts the "POST_DELETED"
 * fragment result and closes. Cancel closes the dialog without a request.
 */
package com.telvaro.tribu.ui.fragment.post

import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResult
import com.telvaro.tribu.R
import com.telvaro.tribu.ui.view.ExtendedButton

class PostDeleteDialog : PostDialog() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ExtendedButton>(R.id.delete_post_confirm_btn).setOnClickListener {
            // The dialog is hidden before the request starts and closed only inside the callback.
            hide()
            mPresenter.deletePost(post) {
                // The bundle is empty, so listeners learn only from the result key that a deletion
                // finished.
                setFragmentResult("POST_DELETED", Bundle())
                close()
            }
        }

        requireView().findViewById<ExtendedButton>(R.id.delete_post_cancel_btn).setOnClickListener {
            close()
        }
    }

    override fun layoutId(): Int {
        return com.telvaro.general.R.layout.delete_post_dialog_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
