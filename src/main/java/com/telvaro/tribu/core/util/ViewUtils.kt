/*
 * Sets a drawable as a view's background through View.background.
 */
package com.telvaro.tribu.core.util

import android.graphics.drawable.Drawable
import android.view.View

object ViewUtils {

    fun setBackgroundCompat(view: View, drawable: Drawable) {
        view.background = drawable
    }
}
