/*
 * Draws a ring chart of hours: a base ring, then a pending arc and an approved arc sized as shares
 * of the required hours, all starting from the top. setData stores the hours and either jumps to
 * the final angles or calls animateData, which grows every arc from zero over 500 ms.
 * onSizeChanged fixes the square bounds that onDraw reuses, and addAlpha builds the colour string
 * for the fading text paint.
 */
package com.telvaro.tribu.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.telvaro.general.R

class DashboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private var realRequiredHours = 0f
    private var requiredHours = 0f
    private var pendingHours = 0f
    private var approvedHours = 0f
    /**
     * Sweep angles in degrees, each hours / requiredHours * 360; totalArc is the sweep of the base
     * ring.
     */
    var pendingPercent = 0.0
    var approvedPercent = 0.0
    var totalArc = 0f
    private var paint = Paint().apply {
        strokeCap = Paint.Cap.BUTT
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val textPaint = TextPaint().apply {
        textSize = (35 * resources.displayMetrics.density)
        textAlign = Paint.Align.CENTER
        if (!isInEditMode) {
            typeface = Typeface.createFromAsset(
                resources.assets,
                "typefaces/OpenSansHebrew-Regular.ttf"
            )
        }
        color = Color.TRANSPARENT
        isAntiAlias = true
    }

    private val textColor = resources.getString(R.color.text_grey)

    private val mArcBounds = RectF()

    /**
     * Base width in pixels; the drawn stroke is three times this.
     */
    private var mStrokeWidth = 5 * resources.displayMetrics.density

    init {
        if (isInEditMode) {
            requiredHours = 60f
            pendingHours = 10.0f
            approvedHours = 20.0f
            // With these sample values pending is 10/60*360 = 60 degrees and approved is 20/60*360
            // = 120 degrees.
            pendingPercent = (pendingHours.div((requiredHours.times(1.0))).times(360))
            approvedPercent = (approvedHours.div((requiredHours.times(1.0))).times(360))
            totalArc = 360f
            textPaint.color = Color.parseColor(textColor.addAlpha(1.0))
        }
    }

    fun setData(requiredHours: Float, approvedHours: Float, pendingHours: Float, hasAnimation: Boolean = true) {
        this.realRequiredHours = requiredHours
        this.requiredHours = requiredHours
        this.approvedHours = approvedHours
        this.pendingHours = pendingHours
        // With no required hours the ring is scaled so approved plus pending fill the whole
        // circle; if both are zero too, the division gives NaN and onDraw skips those arcs.
        if (requiredHours == 0f) {
            this.requiredHours = approvedHours + pendingHours
        }

        if (hasAnimation) {
            animateData()
        } else {
            pendingPercent = (pendingHours.div((this.requiredHours.times(1.0))).times(360))
            approvedPercent = (approvedHours.div((this.requiredHours.times(1.0))).times(360))
            totalArc = 360f
            textPaint.color = Color.parseColor(textColor.addAlpha(1.0))
            postInvalidate()
        }
    }

    private fun animateData() {
        val va = ValueAnimator.ofInt(0, 360)
        val duration = 500
        va.duration = duration.toLong()
        // Each frame scales both shares by the current angle instead of 360, so at 180 with shares
        // 10/60 and 20/60 the arcs are 30 and 60 degrees, keeping their ratio as the base ring
        // grows.
        va.addUpdateListener { animation ->
            pendingPercent = (pendingHours.div((requiredHours.times(1.0))).times(animation.animatedValue as Int))
            approvedPercent = (approvedHours.div((requiredHours.times(1.0))).times(animation.animatedValue as Int))
            totalArc = (animation.animatedValue as Int).toFloat()
            // The text fades in along with the arc: alpha goes from 0 to 1 as the angle goes from 0 to 360
            textPaint.color =
                    Color.parseColor(textColor.addAlpha((animation.animatedValue as Int).times(0.00277777777777777777777777777777)))
            postInvalidate()
        }
        va.start()
    }

    /**
     * Removes every "ff" pair, then writes the alpha byte as two-digit hex right after "#": alpha
     * 1.0 rounds 255 to "ff", 0.5 rounds 127.5 to "80", 0.01 rounds 2.55 to "03".
     */
    private fun String.addAlpha(alpha: Double): String {
        val result: String = replace("ff", "")
        val alphaHex: String = java.lang.Long.toHexString(Math.round(alpha.times(255)))
        return result.replace("#", "#" + if (alphaHex.length == 1) "0$alphaHex" else alphaHex)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.strokeWidth = mStrokeWidth * 3
        paint.color = ContextCompat.getColor(context, R.color.required_hours_color)
        // Drawn base first, then pending, then approved, so later arcs paint over earlier ones;
        // -90 is the top of the circle.
        canvas?.drawArc(mArcBounds, -90f, totalArc, false, paint)
        if (pendingPercent != 0.0 && !pendingPercent.isNaN()) {
            paint.color = ContextCompat.getColor(context, R.color.pending_hours_color)
            // Starts where the approved arc ends: with approved 120 and pending 60 it spans 30 to
            // 90 degrees.
            canvas?.drawArc(mArcBounds, (approvedPercent.toFloat() - 90f), (pendingPercent.toFloat()), false, paint)
        }
        if (approvedPercent != 0.0 && !approvedPercent.isNaN()) {
            paint.color = ContextCompat.getColor(context, R.color.hospital_green)
            canvas?.drawArc(mArcBounds, -90f, (approvedPercent.toFloat()), false, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Half the shorter side is the radius of a centred square; for 400x300 the bounds are
        // 50,0,350,300 before inset.
        val minMeasure = minOf(w, h) / 2f
        val realCenterX = w / 2f
        val realCenterY = h / 2f

        mArcBounds.set(realCenterX - minMeasure, realCenterY - minMeasure, realCenterX + minMeasure, realCenterY + minMeasure)
        // Insetting by twice the base width leaves room for half of the triple-width stroke at the
        // view edges.
        mArcBounds.inset(2 * mStrokeWidth, 2 * mStrokeWidth)
    }
}
