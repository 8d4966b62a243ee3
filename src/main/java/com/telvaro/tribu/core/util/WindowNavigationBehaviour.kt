/*
 * Sets a window's status bar either to fullscreen or to a color with matching icon contrast, and
 * passes the status bar height to an optional handler. The constructor is private, so instances
 * come from the colored and transparent factories, and apply rewrites the flags, icon mode and
 * color on each call.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import com.telvaro.general.R

class WindowNavigationBehaviour private constructor(
    @ColorRes private val colorRes: Int,
    private val statusBarHeightHandler: StatusBarHeightHandler?,
    private val isFullscreen: Boolean
) {

    fun apply(context: Context, window: Window) {
        // Fullscreen returns early, so neither the height handler nor any color change runs.
        if (isFullscreen) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            return
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        statusBarHeightHandler?.onHandleStatusBarHeight(context.getSystemStatusBarHeight())

        // Darker status bar for light colors.
        when (colorRes) {
            // These three colors pass false and get light status bar icons; every other color sets
            // the light-status-bar flag, which gives dark icons.
            R.color.melon, android.R.color.transparent, R.color.blue_blue -> window.darkStatusBar(false)
            else -> {
                window.darkStatusBar(true)
            }
        }
        val color = context.getColorCompat(colorRes)
        // darkStatusBar has just set the color to transparent, so a transparent colorRes needs no
        // second write.
        if (window.statusBarColor != color) {
            window.statusBarColor = color
        }
    }

    companion object {
        fun Window.darkStatusBar(darkMode: Boolean) {
            val lFlags = decorView.systemUiVisibility
            statusBarColor = Color.TRANSPARENT // Every needed color applied through statusBarColor, so we set it to transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the light-status-bar bit changes and other flags are kept; below API 23
                // only the color is reset.
                decorView.systemUiVisibility = if (darkMode) lFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else lFlags and
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }

        /**
         * colored needs the handler argument, though it may be null.
         */
        fun colored(@ColorRes color: Int, statusBarHeightHandler: StatusBarHeightHandler?) = WindowNavigationBehaviour(color, statusBarHeightHandler, false)

        fun transparent(statusBarHeightHandler: StatusBarHeightHandler? = null) = WindowNavigationBehaviour(
            android.R.color.transparent,
            statusBarHeightHandler,
            false
        )
    }
}
