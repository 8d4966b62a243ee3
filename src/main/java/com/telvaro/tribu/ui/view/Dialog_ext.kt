package com.telvaro.tribu.ui.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager

/**
 * Window settings shared by the app's custom dialogs: the window itself is transparent, so only the
 * content layout's own background shows, and the dialog takes 90% of the screen width.
 */
fun Dialog.applyCustomParams() {
    window?.run {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setLayout(
            (context.resources.displayMetrics.widthPixels * 0.9f).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }
}

@JvmName("applyCustomParamsTo")
fun applyCustomParams(dialog: Dialog) = dialog.applyCustomParams()
