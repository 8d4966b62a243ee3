/*
 * Builder that fills one WindowBehavior with an optional soft-input mode, navigation behaviour and
 * background resource; build returns that same instance, so builder calls made after build still
 * change it.
 */
package com.telvaro.tribu.ui.view

import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes

import com.telvaro.tribu.core.util.WindowNavigationBehaviour

class WindowBehavior{
    class Builder {
        private val mWindowBehavior = WindowBehavior()

        fun adjustSoftInput(softInput: Int): Builder {
            mWindowBehavior.adjustSoftInputMode = softInput
            return this
        }

        fun windowNavigationBehavior(windowNavigationBehaviour: WindowNavigationBehaviour): Builder {
            mWindowBehavior.navigationBehaviour = windowNavigationBehaviour
            return this
        }

        fun windowBackground(@DrawableRes windowBackground: Int): Builder {
            // Setting a resource clears the drawable, so the two background fields are not both
            // set.
            mWindowBehavior.windowBackgroundDrawableRes = windowBackground
            mWindowBehavior.windowBackgroundDrawable = null
            return this
        }

        fun build() = mWindowBehavior
    }

     /**
      * Each field stays null until it is set.
      */
     var adjustSoftInputMode: Int? = null
     var navigationBehaviour: WindowNavigationBehaviour? = null
     var windowBackgroundDrawableRes: Int? = null
     var windowBackgroundDrawable: Drawable? = null
}
