/*
 * Extends ExtendedEditText with two drawing modes, chosen by hasTooltip. In tooltip mode the text
 * is rendered into a pooled offscreen bitmap, sized in onSizeChanged. That bitmap is drawn back in
 * two pieces split below line mLineIndex, opening a gap of mTooltipHeight that onMeasure also adds
 * to the height. Otherwise the text is drawn normally, and once a selection has been seen with a
 * layout, a bubble and an optional cursor are drawn at the cached cursorPosition. Back key presses
 * that arrive before the input method are reported to a listener.
 */
package com.telvaro.tribu.core.processing.post

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.ui.view.ExtendedEditText

class PostTextView protected constructor(context: Context, attrs: AttributeSet) : ExtendedEditText(context, attrs) {

    private lateinit var mCanvas: Canvas
    private var mBitmapResource: BitmapResource? = null
    private var mBackPressedListener: OnBackPressedListener? = null

    private var mBubble: Drawable? = null
    private var mCursor: Drawable? = null
    private var mBubbleXOffset: Float = 0f
    private var mBubbleYOffset: Float = 0f
    private var mCursorOffsetX: Float = 0f
    private var mCursorOffsetY: Float = 0f
    private var mSelectionChangedListener: OnSelectionChangedListener? = null

    /**
     * The x position and line top of selectionStart in layout coordinates, as built by
     * cursorPosition.
     */
    private var mCursorPosition: FloatArray? = null
    private var mCursorVisible: Boolean = false
    /**
     * Set the first time a selection change or setSelection happens with a layout present, and
     * never cleared in this class; onDraw draws the bubble only after that.
     */
    private var mIsSelection: Boolean = false
    private lateinit var mSrcRect: Rect

    override fun getDefaultMovementMethod(): MovementMethod {
        return LinkMovementMethod.getInstance()
    }

    fun setSelectionChangedListener(listener: OnSelectionChangedListener) {
        this.mSelectionChangedListener = listener
    }

    fun setOnBackPressedListener(listener: OnBackPressedListener?) {
        this.mBackPressedListener = listener
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        if (layout != null) {
            if (!mIsSelection) {
                mIsSelection = true
            }
            this.mCursorPosition = this.cursorPosition
        }
        mSelectionChangedListener?.onSelectionChanged(selStart, selEnd)
    }

    fun refreshCursor() {
        if (layout != null) {
            mCursorPosition = cursorPosition
        }
    }

    /**
     * Adds the tooltip gap to the measured height. With AT_MOST this happens only when the limit
     * still fits it, with UNSPECIFIED it happens without checking the limit, and with EXACTLY it
     * never happens.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (hasTooltip()) {
            val hMode = MeasureSpec.getMode(heightMeasureSpec)
            if (hMode == MeasureSpec.AT_MOST) {
                if (MeasureSpec.getSize(heightMeasureSpec) >= measuredHeight + mTooltipHeight) {
                    this.setMeasuredDimension(measuredWidth, measuredHeight + mTooltipHeight)
                }
            } else if (hMode == MeasureSpec.UNSPECIFIED) {
                this.setMeasuredDimension(measuredWidth, measuredHeight + mTooltipHeight)
                if (MeasureSpec.getSize(heightMeasureSpec) >= measuredHeight + mTooltipHeight) {
                    this.setMeasuredDimension(measuredWidth, measuredHeight + mTooltipHeight)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The old bitmap goes back to Glide's pool before one of the new size is taken.
        if (mBitmapResource != null) {
            mBitmapResource!!.recycle()
            mBitmapResource = null
        }
        if (hasTooltip()) {
            val bitmapPool = GlideApp.get(context).bitmapPool
            // Reuses a pooled ARGB_8888 bitmap of this size when one is free and creates one
            // otherwise; the BitmapResource wrapper returns it to the pool on recycle.
            var data = bitmapPool.get(w, h, Bitmap.Config.ARGB_8888)
            if (data == null)
                data = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            mCanvas.setBitmap(data)
            mBitmapResource = BitmapResource.obtain(data, bitmapPool)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (hasTooltip()) {
            super.onTouchEvent(event)
        } else super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        // Example with mTooltipHeight 40: startHeight is 20. Offscreen rows from 20 down to
        // lineBottom are drawn 20 pixels higher, and rows below lineBottom are drawn 20 pixels
        // lower, leaving a 40 pixel gap after line mLineIndex.
        if (hasTooltip()) {
            canvas.save()
            // Clears the reused bitmap to transparent so the previous frame does not show through.
            mBitmapResource!!.get().eraseColor(0)
            super.onDraw(mCanvas)
            val startHeight = (mTooltipHeight / 2.0f).toInt()
            canvas.translate(0f, -startHeight.toFloat())
            val lineBottom = getLineBottom(mLineIndex) + startHeight
            mSrcRect.set(0, startHeight, mCanvas.width, lineBottom)
            canvas.drawBitmap(mBitmapResource!!.get(), mSrcRect, mSrcRect, null)
            mSrcRect.set(0, lineBottom, mCanvas.width, mCanvas.height)
            canvas.translate(0f, mTooltipHeight.toFloat())
            canvas.drawBitmap(mBitmapResource!!.get(), mSrcRect, mSrcRect, null)
            canvas.restore()
        } else {
            super.onDraw(canvas)
            if (!mIsSelection) {
                return
            }

            // The horizontal cursor offset is added in right-to-left layouts and subtracted in
            // left-to-right ones.
            val cursorOffsetXWithDirection = if (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                this.mCursorOffsetX
            else
                -this.mCursorOffsetX

            canvas.save()
            // Once mIsSelection is set, mCursorPosition must be non-null; mBubble may be null.
            val bubbleXPosition = mCursorPosition!![0] - this.mBubbleXOffset + paddingStart + cursorOffsetXWithDirection
            val bubbleYPosition = mCursorPosition!![1] - this.mBubbleYOffset + paddingTop / 4
            canvas.translate(bubbleXPosition, bubbleYPosition)
            mBubble?.draw(canvas)
            canvas.restore()

            if (mCursorVisible) {
                canvas.save()
                val cursorXPosition = mCursorPosition!![0] + paddingStart + cursorOffsetXWithDirection
                val cursorYPosition = mCursorPosition!![1] + paddingTop + this.mBubbleYOffset
                canvas.translate(cursorXPosition, cursorYPosition)
                mCursor!!.draw(canvas)
                canvas.restore()
            }
        }
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (mBackPressedListener != null) {
            // After the callback, returning false leaves the back key unconsumed, so normal
            // handling still runs. While a listener is set, other keys go to dispatchKeyEvent.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                mBackPressedListener!!.onSoftKeyBackPressed()
                return false
            }
            return super.dispatchKeyEvent(event)
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun setSelection(index: Int) {
        val hasTextBeforeSelection = mIsSelection
        super.setSelection(index)
        if (layout != null) {
            mIsSelection = true
            mCursorPosition = cursorPosition
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Needs a non-null layout; the callers in this class check for one, except cursorOffsetY. The
     * y value is the line top, baseline plus negative ascent (e.g. 40 + -30 = 10), and a top of
     * exactly 0 is replaced by mCursorOffsetY.
     */
    private val cursorPosition: FloatArray
        get() {
            val position = selectionStart
            val layout = this.layout
            val line = layout.getLineForOffset(position)
            val baseOffset = layout.getLineBaseline(line)
            val ascent = layout.getLineAscent(line)
            val cursorXOffset = layout.getPrimaryHorizontal(position)
            val offset = (baseOffset + ascent).toFloat()
            return floatArrayOf(cursorXOffset, if (offset == 0f) offset + mCursorOffsetY else offset)
        }

    val cursorOffsetY: Int
        get() {
            val cursorYPosition = cursorPosition
            return cursorYPosition[1].toInt()
        }

    private var mWordHeight: Float = 0.toFloat()
    private var mTooltipHeight: Int = 0
    private var mLineIndex: Int = 0

    private fun hasTooltip(): Boolean {
        return mLineIndex >= 0 && mTooltipHeight > 0
    }

    /**
     * Baseline plus half of mWordHeight plus descent, then half the top padding. For example,
     * baseline 50, word height 20, descent 6 and padding 8 give 50 + 10 + 6 + 4 = 70.
     */
    fun getLineBottom(lineIndex: Int): Int {
        val l = layout
        val fm = paint.descent() - paint.ascent()
        var bottom = l.getLineBaseline(lineIndex) + mWordHeight / 2
        bottom += paint.descent()
        return bottom.toInt() + paddingTop / 2
    }

    companion object

    interface OnSelectionChangedListener {
        fun onSelectionChanged(selStart: Int, selEnd: Int)
    }

    interface OnBackPressedListener {
        fun onSoftKeyBackPressed()
    }
}
