/*
 * Shows the inappropriate_post_dialog_success_layout dialog. It closes either from its close
 * button or from a tap outside the dialog, and it makes no presenter call.
 */
package com.telvaro.tribu.ui.fragment.post

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.telvaro.tribu.R
import com.telvaro.tribu.ui.view.ExtendedButton

class PostInappropriateSuccessDialog : PostDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A tap outside the dialog cancels it, so the close button is not the only way out.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ExtendedButton>(R.id.inappropriate_post_success_close_btn)
            .setOnClickListener {
                // This uses the standard DialogFragment dismiss, not the close used by the delete
                // dialog.
                dismiss()
            }
    }

    override fun layoutId(): Int {
        return com.telvaro.general.R.layout.inappropriate_post_dialog_success_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
