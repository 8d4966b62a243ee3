/*
 * A button that, when inflated with attributes, applies the shared text appearance from
 * ExtendedTextView attributes and the background appearance from ExtendedButton attributes through
 * ExtendedViewsDelegate.
 */
package com.telvaro.tribu.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.telvaro.tribu.R.styleable

open class ExtendedButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {

    private var mExtendedViewsDelegate: ExtendedViewsDelegate? = null

    init {
        init(attrs)
    }

    /**
     * The delegate is created once. With null attrs no styling is applied.
     */
    private fun init(attrs: AttributeSet?) {
        if (mExtendedViewsDelegate == null) {
            mExtendedViewsDelegate = ExtendedViewsDelegate(this)
        }

        if (attrs != null) {
            val textStyleable = context.obtainStyledAttributes(attrs, styleable.ExtendedTextView)
            val buttonTypedArray = context.obtainStyledAttributes(attrs, styleable.ExtendedButton)
            mExtendedViewsDelegate!!.applyTextAppearance(textStyleable)
            ExtendedViewsDelegate.applyBackgroundAppearance(buttonTypedArray, this)
        }
    }
}
