/*
 * A span that sets a given Typeface for both drawing and measuring, so the measured widths match
 * the drawn text. If the paint's earlier style asked for bold or italic that the new typeface
 * lacks, those are simulated.
 */
package com.telvaro.tribu.core.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String? = null, private val newType: Typeface) : TypefaceSpan(family) {

    companion object {
        private fun applyCustomTypeFace(paint: Paint, typeface: Typeface) {
            val old: Typeface? = paint.typeface
            val oldStyle = old?.style ?: 0
            // Keeps the style bits the old paint had that the new typeface lacks. For example, an
            // old BOLD_ITALIC (3) with a NORMAL typeface (0) gives 3, so both fake bold and a
            // -0.25 skew are applied.
            val fake: Int = oldStyle and typeface.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (fake and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }
            paint.typeface = typeface
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }
}
