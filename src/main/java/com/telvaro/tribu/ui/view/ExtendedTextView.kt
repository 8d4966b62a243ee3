/*
 * An AppCompatTextView that reads custom XML attributes for compound drawables, underline,
 * typeface and background, and acts as a Checkable so selectors can react to a checked state.
 * setChecked stores the flag and refreshes the drawable state, which calls onCreateDrawableState
 * to add state_checked. With auto-resize set, measuring shrinks the text one pixel at a time until
 * it fits maxLines. The error, correct and clear methods tint the background and queue an end icon
 * through a pre-draw listener kept in mPendingEndDrawableUpdate, which clearing cancels.
 */
package com.telvaro.tribu.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewTreeObserver
import android.widget.Checkable

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telvaro.general.R
import com.telvaro.tribu.R.styleable

@SuppressLint("AppCompatCustomView")
open class ExtendedTextView @JvmOverloads
constructor(
    context: Context, attrs: AttributeSet
) : AppCompatTextView(context, attrs), Checkable {

    private var mExtendedViewsDelegate: ExtendedViewsDelegate? = null
    // Read from attribute index 0; enables the shrink loop in onMeasure.
    private var mIsAutoResize = false
    private var mUnderlined = false
    private var mChecked = false
    private var mPendingEndDrawableUpdate: ViewTreeObserver.OnPreDrawListener? = null

    init {
        init(attrs)
    }

    @SuppressLint("Recycle")
    open fun init(set: AttributeSet?) {
        if (mExtendedViewsDelegate == null) {
            mExtendedViewsDelegate = ExtendedViewsDelegate(this)
        }
        val textViewAttrs =
            context.obtainStyledAttributes(set, styleable.ExtendedTextView)
        val buttonAttrs = context.obtainStyledAttributes(set, styleable.ExtendedButton)
        mIsAutoResize = textViewAttrs.getBoolean(0, false)
        mUnderlined = textViewAttrs.getBoolean(7, false)

        var drawableStart: Drawable? = null
        var drawableTop: Drawable? = null
        var drawableEnd: Drawable? = null
        var drawableBottom: Drawable? = null
        // From Lollipop on the array resolves drawables itself; older versions load them by
        // resource id through AppCompatResources, which can inflate vector drawables there. A
        // missing id comes back as -1 and leaves that side null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableStart =
                textViewAttrs.getDrawable(3)
            drawableEnd =
                textViewAttrs.getDrawable(2)
            drawableBottom =
                textViewAttrs.getDrawable(1)
            drawableTop = textViewAttrs.getDrawable(4)
        } else {
            val leftDrawable = textViewAttrs.getResourceId(
                3, -1
            )
            val rightDrawable = textViewAttrs.getResourceId(
                2, -1
            )
            val bottomDrawable = textViewAttrs.getResourceId(
                1, -1
            )
            val topDrawable = textViewAttrs.getResourceId(
                4, -1
            )
            if (leftDrawable != -1) {
                drawableStart = AppCompatResources.getDrawable(context, leftDrawable)
            }
            if (rightDrawable != -1) {
                drawableEnd = AppCompatResources.getDrawable(context, rightDrawable)
            }
            if (bottomDrawable != -1) {
                drawableBottom = AppCompatResources.getDrawable(context, bottomDrawable)
            }
            if (topDrawable != -1) {
                drawableTop = AppCompatResources.getDrawable(context, topDrawable)
            }
        }
        // Applied as relative start and end drawables, so they follow the layout direction.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom)

        // May recycle textViewAttrs, so every value is read from it before this call; buttonAttrs
        // is recycled by the next one.
        mExtendedViewsDelegate?.applyTextAppearance(textViewAttrs)
        ExtendedViewsDelegate.applyBackgroundAppearance(buttonAttrs, this)
        if (mUnderlined) {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so state_checked can be merged into the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKABLE)
        }
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        // Refreshing only on a real change skips redundant drawable state updates.
        if (mChecked != checked) {
            mChecked = checked
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean {
        return mChecked
    }

    override fun toggle() {
        setChecked(!mChecked)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mIsAutoResize) {
            val layout = layout
            // Each pass lowers the size by 1 px and measures again, which reenters onMeasure,
            // until the text takes at most maxLines lines; e.g. 16 px text on 3 lines with
            // maxLines 2 goes to 15, 14 and so on until it wraps into 2.
            if (layout != null && layout.lineCount > maxLines) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1)
                measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    fun showCorrect(showIcon: Boolean = true) {
        background.clearTint()
        if (showIcon) {
            setEndDrawableCompat(
                ContextCompat.getDrawable(context, R.drawable.field_check)
            )
        }
    }

    fun clearState() {
        background?.let { it.clearTint() }
        clearEndDrawable()
    }

    private fun clearEndDrawable() {
        mPendingEndDrawableUpdate?.let { viewTreeObserver.removeOnPreDrawListener(it) }
        mPendingEndDrawableUpdate = null
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    fun showError(showIcon: Boolean) {
        background.tintDrawable(context, R.color.error_text_color)
        if (showIcon) {
            setEndDrawableCompat(ContextCompat.getDrawable(context, R.drawable.field_x))
        }
    }

    // A later call cancels an icon still queued from an earlier one, so only the latest drawable
    // is applied.
    fun setEndDrawableCompat(drawable: Drawable?) {
        mPendingEndDrawableUpdate?.let { viewTreeObserver.removeOnPreDrawListener(it) }
        viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Unregisters itself so the icon is applied once, then places it on the right
                    // in LTR and on the left in RTL, passing null for the other sides.
                    viewTreeObserver.removeOnPreDrawListener(this)
                    mPendingEndDrawableUpdate = null
                    when (ViewCompat.getLayoutDirection(this@ExtendedTextView)) {
                        ViewCompat.LAYOUT_DIRECTION_LTR -> setCompoundDrawablesWithIntrinsicBounds(
                            null, null, drawable, null
                        )
                        ViewCompat.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesWithIntrinsicBounds(
                            drawable, null, null, null
                        )
                    }
                    return true
                }
            }.also { mPendingEndDrawableUpdate = it }
        )
    }

    companion object {
        /**
         * The state added to the drawable state while mChecked is true.
         */
        private val STATE_CHECKABLE = intArrayOf(android.R.attr.state_checked)
    }
}
