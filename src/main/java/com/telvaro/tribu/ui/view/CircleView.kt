/*
 * Draws a filled, anti-aliased circle centred in the padded area. The circle takes its colour from
 * the view's background colour, and the background is then cleared so only the circle shows.
 */
package com.telvaro.tribu.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View

class CircleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private lateinit var paint: Paint
    private var circleColor: Int = Color.WHITE

    init {
        initPaint(context, attrs)
    }

    private fun initPaint(context: Context, attrs: AttributeSet?) {
        paint = Paint()
        paint.isAntiAlias = true

    }

        /**
         * The radius is half the smaller usable side. For example, a 100x60 view with 10 px
         * padding on each side gives an 80x40 area, radius 20 and centre (50, 30).
         */
        override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width
        val height = height

        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom

        val usableWidth = width - (paddingLeft + paddingRight)
        val usableHeight = height - (paddingTop + paddingBottom)

        val radius = minOf(usableWidth, usableHeight) / 2
        val cX = paddingLeft + usableWidth / 2
        val cY = paddingTop + usableHeight / 2

        // Expects the background to be a ColorDrawable, otherwise the cast throws. Once it is
        // transparent, the paint keeps its last colour, which starts as Paint's default black.
        if ((background as ColorDrawable).color != Color.TRANSPARENT) {
            paint.color = (background as ColorDrawable).color
        }

        canvas.drawCircle(cX.toFloat(), cY.toFloat(), radius.toFloat(), paint)

        // Clearing the background stops the square from being painted behind the circle. On later
        // draws the background is transparent, so the colour check above is skipped.
        setBackgroundColor(Color.TRANSPARENT)
    }

    companion object
}
