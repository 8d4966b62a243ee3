package com.telvaro.tribu.ui.activity.photoeditor.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.telvaro.tribu.core.util.convertDpToPixel
import kotlin.math.abs
import kotlin.math.min

/**
 * Shows a bitmap fitted into the view and a crop rectangle over it. Dragging inside the rectangle
 * moves it; dragging near a corner resizes it. The rectangle starts as the whole image and never
 * leaves it.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    private val imageRect = RectF()
    private val cropRect = RectF()
    private var scale = 1f

    private val touchArea = convertDpToPixel(24f).toFloat()
    private val minSize = convertDpToPixel(48f).toFloat()
    // Which corners the current drag moves: -1 left/top, 1 right/bottom, 0 neither; both 0 moves
    // the whole rectangle.
    private var dragX = 0
    private var dragY = 0
    private var dragging = false
    private var lastX = 0f
    private var lastY = 0f

    private val shadePaint = Paint().apply { color = Color.parseColor("#99000000") }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = convertDpToPixel(2f).toFloat()
    }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        layoutImage()
        invalidate()
    }

    /**
     * The crop rectangle in the bitmap's own pixels, or null while there is no bitmap.
     */
    fun getCropRect(): Rect? {
        val bitmap = bitmap ?: return null
        val rect = Rect(
            ((cropRect.left - imageRect.left) / scale).toInt(),
            ((cropRect.top - imageRect.top) / scale).toInt(),
            ((cropRect.right - imageRect.left) / scale).toInt(),
            ((cropRect.bottom - imageRect.top) / scale).toInt()
        )
        return if (rect.intersect(0, 0, bitmap.width, bitmap.height)) rect else null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutImage()
    }

    private fun layoutImage() {
        val bitmap = bitmap ?: return
        val width = (width - paddingLeft - paddingRight).toFloat()
        val height = (height - paddingTop - paddingBottom).toFloat()
        if (width <= 0 || height <= 0) return
        scale = min(width / bitmap.width, height / bitmap.height)
        val left = paddingLeft + (width - bitmap.width * scale) / 2
        val top = paddingTop + (height - bitmap.height * scale) / 2
        imageRect.set(left, top, left + bitmap.width * scale, top + bitmap.height * scale)
        cropRect.set(imageRect)
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = bitmap ?: return
        canvas.drawBitmap(bitmap, null, imageRect, null)
        // Shade the image outside the crop rectangle.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint)
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint)
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint)
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint)
        canvas.drawRect(cropRect, borderPaint)
        val radius = convertDpToPixel(6f).toFloat()
        for (x in floatArrayOf(cropRect.left, cropRect.right)) {
            for (y in floatArrayOf(cropRect.top, cropRect.bottom)) {
                canvas.drawCircle(x, y, radius, cornerPaint)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragX = edge(event.x, cropRect.left, cropRect.right)
                dragY = edge(event.y, cropRect.top, cropRect.bottom)
                // A drag near one edge only moves the whole rectangle; a corner needs both edges.
                if (dragX == 0 || dragY == 0) {
                    dragX = 0
                    dragY = 0
                }
                dragging = (dragX != 0) || cropRect.contains(event.x, event.y)
                lastX = event.x
                lastY = event.y
                return dragging
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                val dx = event.x - lastX
                val dy = event.y - lastY
                lastX = event.x
                lastY = event.y
                if (dragX == 0) move(dx, dy) else resize(dx, dy)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }

    private fun edge(position: Float, start: Float, end: Float) = when {
        abs(position - start) <= touchArea -> -1
        abs(position - end) <= touchArea -> 1
        else -> 0
    }

    private fun move(dx: Float, dy: Float) {
        val x = dx.coerceIn(imageRect.left - cropRect.left, imageRect.right - cropRect.right)
        val y = dy.coerceIn(imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom)
        cropRect.offset(x, y)
    }

    private fun resize(dx: Float, dy: Float) {
        val size = min(minSize, min(imageRect.width(), imageRect.height()))
        if (dragX < 0) cropRect.left = (cropRect.left + dx).coerceIn(imageRect.left, cropRect.right - size)
        else cropRect.right = (cropRect.right + dx).coerceIn(cropRect.left + size, imageRect.right)
        if (dragY < 0) cropRect.top = (cropRect.top + dy).coerceIn(imageRect.top, cropRect.bottom - size)
        else cropRect.bottom = (cropRect.bottom + dy).coerceIn(cropRect.top + size, imageRect.bottom)
    }
}
