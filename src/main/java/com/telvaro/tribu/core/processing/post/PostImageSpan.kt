/*
 * Replaces a text range with a drawable scaled to the current font height, with an optional close
 * icon drawn over it in delete mode. getSize and draw both call applyDrawablesBounds first, so the
 * bounds always follow the paint in use. mDrawable must be non-null, set through the constructor
 * or setDrawable, before either runs.
 */
package com.telvaro.tribu.core.processing.post

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

import com.telvaro.general.R
import com.telvaro.tribu.ui.view.ResourcesUtils

class PostImageSpan(context: Context, drawable: Drawable?
                    , private val start: Int, private val end: Int) : ReplacementSpan() {

    private val mCloseDrawable: Drawable
    private var mDrawable: Drawable? = null
    private var isDeleteMode = false

    constructor(context: Context, drawableRes: Int, start: Int, end: Int)
            : this(context, ResourcesUtils.getDrawableCompat(context, drawableRes), start, end)

    init {
        setDrawable(drawable)
        mCloseDrawable = ResourcesUtils.getDrawableCompat(context, R.drawable.ic_close)
    }

    fun setDrawable(drawable: Drawable?) {
        this.mDrawable = drawable
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        applyDrawablesBounds(paint)
        return mDrawable!!.bounds.right + if (isDeleteMode) mCloseDrawable.bounds.right / 2 else 0
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val fm = paint.fontMetricsInt
        applyDrawablesBounds(paint)

        canvas.save()
        // y is the baseline, so this lines up the drawable's bottom with the font's bottom metric
        // and lets it reach as low as descenders.
        val transY = y + fm.bottom - mDrawable!!.bounds.bottom
        canvas.translate(x, transY.toFloat())

        mDrawable!!.draw(canvas)

        // Shifts the origin up and left by half the close icon, so the icon is centred on the
        // drawable's top-left corner.
        canvas.translate(-mCloseDrawable.intrinsicWidth.toFloat() / 2, -mCloseDrawable.intrinsicHeight.toFloat() / 2)
        if (isDeleteMode) {
            mCloseDrawable.draw(canvas)
        }
        canvas.restore()
    }

    private fun applyDrawablesBounds(paint: Paint) {
        val textHeight = paint.fontMetricsInt.descent.toFloat() - paint.fontMetricsInt.ascent.toFloat()
        val width = mDrawable!!.intrinsicWidth
        val height = mDrawable!!.intrinsicHeight
        val newHeight = textHeight.toInt()
        // Keeps the aspect ratio: a 64x32 drawable with a text height of 20 gets bounds of 40x20.
        val newWidth = (width.toFloat() / height * newHeight).toInt()

        mDrawable!!.setBounds(0, 0, newWidth, newHeight)
        mCloseDrawable.setBounds(0, 0
                , mCloseDrawable.intrinsicWidth, mCloseDrawable.intrinsicHeight)
    }
}
