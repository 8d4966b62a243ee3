/*
 * Shared styling helpers that turn the styled attribute arrays of ExtendedTextView and
 * ExtendedEditText into a typeface and a background. applyTextAppearance works on the TextView the
 * instance was built with. applyBackgroundAppearance works on any View and is reached through the
 * companion. Both may recycle the TypedArray they receive, so callers read what they need from it
 * first.
 */
package com.telvaro.tribu.ui.view

import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import com.telvaro.tribu.core.util.DrawableUtils
import com.telvaro.tribu.core.util.TypefaceUtils
import com.telvaro.tribu.core.util.ViewUtils

class ExtendedViewsDelegate(private val mParent: TextView) {

    fun applyTextAppearance(values: TypedArray) {
        // A negative or missing index, with -1 as the default, leaves the typeface alone and the
        // array unrecycled; otherwise the index goes to TypefaceUtils and the array is recycled
        // here.
        val index = values.getInteger(6, -1)
        if (index >= 0) {
            TypefaceUtils.setTypeface(index, mParent)
            values.recycle()
        }
    }

    companion object {

        fun applyBackgroundAppearance(
            values: TypedArray?,
            parent: View
        ) {
            if (values != null) {
                val drawable =
                    values.getDrawable(0)

                // A drawable at index 0 takes precedence over all the shape attributes.
                if (drawable != null) {
                    ViewUtils.setBackgroundCompat(parent, drawable)
                } else {
                    // Build a shape drawable from the attributes
                    var fillColor =
                        values.getColor(3, 0)
                    val shape =
                        values.getInteger(5, -1)
                    // Dimensions are truncated to whole pixels, so 4.7 px becomes 4.
                    val cornerRadius =
                        values.getDimension(4, 0f)
                            .toInt()
                    val borderColor =
                        values.getColor(1, 0)
                    val borderStrokeWidth =
                        values.getDimension(2, 0f)
                            .toInt()

                    val result: Drawable?
                    when (shape) {
                        0 -> {
                            result = DrawableUtils.INSTANCE.getRect(
                                fillColor, 0, 0, borderColor, borderStrokeWidth
                            )
                        }
                        1 -> {
                            result = DrawableUtils.INSTANCE.getRect(
                                fillColor, 0, cornerRadius, borderColor, borderStrokeWidth
                            )
                        }
                        2 -> {
                            result = DrawableUtils.INSTANCE.getCircle(
                                fillColor, 0, borderColor, borderStrokeWidth
                            )
                        }
                        else -> {
                            result = null
                        }
                    }
                    if (result != null) {
                        ViewUtils.setBackgroundCompat(parent, result)
                    }
                }
                // Recycled for every non-null array, whichever branch ran.
                values.recycle()
            }
        }
    }
}
