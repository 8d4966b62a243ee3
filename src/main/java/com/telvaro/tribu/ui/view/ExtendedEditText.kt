/*
 * An AppCompatEditText that reads custom XML attributes at construction to style its text and
 * background. It then offers methods that mark the field as in error, correct or cleared. Those
 * methods tint the background and place an icon at the end of the field. The icon is queued on a
 * pre-draw listener kept in mPendingEndDrawableUpdate, so clearing cancels any icon still waiting.
 * showError and showClearButton install a touch listener that empties the text when the end icon
 * area is tapped, while showCorrect and clearState remove it, and when fitting is on every draw
 * rescales the text toward a target width band.
 */
package com.telvaro.tribu.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telvaro.general.R
import com.telvaro.tribu.R.styleable
import com.telvaro.tribu.core.util.TypefaceUtils

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

@SuppressLint("AppCompatCustomView")
open class ExtendedEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : AppCompatEditText(context, attrs) {

    private var mExtendedViewsDelegate: ExtendedViewsDelegate? = null
    /**
     * Set by setFitText; while true, each onDraw runs fitText.
     */
    private var mIsFit = false
    /**
     * Reused by fitText to receive the measured text bounds on each draw instead of allocating a
     * new Rect.
     */
    private var mTextBounds: Rect
    /**
     * Upper limit in pixels for growing the text in fitText, read from the ExtendedTextView
     * attributes with 128 px as the default; growth is allowed only while the current size is
     * below it.
     */
    private var mMaxTextSize: Int = 0

    private var boldInput = false
    private var showClearButton = false
    /**
     * The queued pre-draw listener that will apply an end icon; kept so a newer icon or clearState
     * can remove it before it runs.
     */
    private var mPendingEndDrawableUpdate: ViewTreeObserver.OnPreDrawListener? = null

    init {
        mTextBounds = Rect()
        init(attrs)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(set: AttributeSet?) {
        if (mExtendedViewsDelegate == null) {
            mExtendedViewsDelegate = ExtendedViewsDelegate(this)
        }

        if (set != null) {
            val textViewAttrs = context
                .obtainStyledAttributes(set, styleable.ExtendedTextView)
            val buttonAttrs = context.obtainStyledAttributes(set, styleable.ExtendedButton)
            val editTextAttrs = context
                .obtainStyledAttributes(set, styleable.ExtendedEditText)
            // Indices 0 and 1 of the ExtendedEditText styleable turn on the bold-on-input typeface
            // and the tap-to-clear behaviour.
            boldInput = editTextAttrs.getBoolean(0, false)
            showClearButton = editTextAttrs.getBoolean(1, false)
            mMaxTextSize = textViewAttrs.getDimensionPixelSize(5, 128)

            // The delegate may recycle textViewAttrs and recycles buttonAttrs, so neither array is
            // read after these calls.
            mExtendedViewsDelegate!!.applyTextAppearance(textViewAttrs)
            ExtendedViewsDelegate.applyBackgroundAppearance(buttonAttrs, this)
            editTextAttrs.recycle()
        }

        if (boldInput) {
            TypefaceUtils.setTypeface(resources.getInteger(R.integer.typeface_regular), this)
            // Regular typeface while empty, bold once there is input
            addTextChangedListener(object : TextWatcher {
                // Runs after every edit, so deleting the last character switches back to the
                // regular typeface.
                override fun afterTextChanged(editable: Editable?) {
                    if (editable == null || editable.isEmpty()) {
                        TypefaceUtils.setTypeface(resources.getInteger(R.integer.typeface_regular), this@ExtendedEditText)
                    } else {
                        TypefaceUtils.setTypeface(resources.getInteger(R.integer.typeface_bold), this@ExtendedEditText)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })
        }

        if (showClearButton) {
            // Passing false installs only the tap-to-clear listener and sets no icon.
            showClearButton(false)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // fitText changes the text size, which requests another layout and draw, so the size
        // settles over several frames rather than in one pass.
        if (mIsFit) {
            fitText()
        }
    }

    /**
     * Sets whether the editText should be fitted to the inside of the View or not
     * @param isFit true if text should fit the editText
     */
    fun setFitText(isFit: Boolean) {
        mIsFit = isFit
    }

    /**
     * Tints the background with the error color to indicate an error
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showError(showIcon: Boolean = true, clearOnTap: Boolean = false) {
        background.tintDrawable(context, R.color.error_text_color)
        if (showIcon) {
            setCompoundDrawablesWithIntrinsicBoundsCompact(
                ContextCompat.getDrawable(context, R.drawable.field_x)
            )
        }
        if (clearOnTap) {
            setOnTouchListener { _, event ->
                var hasEvent = false

                val right: Boolean
                // In LTR a tap counts when its x, shifted by the view's left into the parent's
                // coordinates, reaches the compound padding on the right, which covers the end
                // icon; e.g. left 0, right 400, compoundPaddingRight 60 makes any tap at x ≥ 340 a
                // hit.
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    right =
                        event.x + this@ExtendedEditText.left >= this@ExtendedEditText.right - compoundPaddingRight
                } else {
                    // In RTL only a left compound drawable can be hit; with none set, taps never
                    // clear the text.
                    val left: Boolean =
                        if (compoundDrawables[0] != null)
                            event.x + this@ExtendedEditText.left <= (
                                left
                                    + compoundDrawables[0].bounds.width()
                                    + compoundPaddingLeft
                                )
                        else
                            false
                    right = left
                }
                // Only ACTION_UP clears; every other event returns false so the EditText's own
                // focus and cursor handling still runs.
                if (event.action == MotionEvent.ACTION_UP && right) {
                    setText("")
                    hasEvent = true
                }

                return@setOnTouchListener hasEvent
            }
        }
    }


    /**
     * Clears the error tint and optionally shows a check icon
     */
    fun showCorrect(showIcon: Boolean = true) {
        background.clearTint()
        if (showIcon) {
            setCompoundDrawablesWithIntrinsicBoundsCompact(
                ContextCompat.getDrawable(context, R.drawable.field_check)
            )
        }
        // Removes the tap-to-clear listener that showError or showClearButton may have set.
        setOnTouchListener(null)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showClearButton(showIcon: Boolean = true) {
        if (showIcon) {
            setCompoundDrawablesWithIntrinsicBoundsCompact(
                ContextCompat.getDrawable(context, R.drawable.delete_text_field)
            )
        }
        // Same hit test as in showError, installed even when no icon is shown.
        setOnTouchListener { _, event ->
            var hasEvent = false

            val right: Boolean
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                right = event.x + this@ExtendedEditText.left >= this@ExtendedEditText.right - compoundPaddingRight
            } else {
                val left: Boolean =
                    if (compoundDrawables[0] != null)
                        event.x + this@ExtendedEditText.left <= (
                            left
                                + compoundDrawables[0].bounds.width()
                                + compoundPaddingLeft
                            )
                    else
                        false
                right = left
            }
            if (event.action == MotionEvent.ACTION_UP && right) {
                setText("")
                hasEvent = true
            }
            return@setOnTouchListener hasEvent
        }
    }

    private fun setCompoundDrawablesWithIntrinsicBoundsCompact(drawable: Drawable?) {
        // Cancels an icon queued by an earlier call so only the most recent drawable is applied.
        mPendingEndDrawableUpdate?.let { viewTreeObserver.removeOnPreDrawListener(it) }
        viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                // Runs before the next draw, so the layout direction is read when the view is
                // about to be drawn rather than at call time; it unregisters itself so it applies
                // only once.
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)
                    mPendingEndDrawableUpdate = null
                    // LTR puts the icon on the right and RTL on the left; the other sides get
                    // null, so any existing compound drawables are replaced.
                    when (ViewCompat.getLayoutDirection(this@ExtendedEditText)) {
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

    /**
     * Clears the tint and the end drawable and removes the touch listener
     */
    fun clearState(resetTint: Boolean = true) {
        if (resetTint) {
            background.clearTint()
        }
        clearEndDrawable()
        setOnTouchListener(null)
    }

    /**
     * Clears the drawable to the end of a text view
     */
    private fun clearEndDrawable() {
        // Dropping the queued listener keeps an icon requested earlier from reappearing after the
        // clear.
        mPendingEndDrawableUpdate?.let { viewTreeObserver.removeOnPreDrawListener(it) }
        mPendingEndDrawableUpdate = null
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Scales the text size so that the text fits the width of the view
     */
    private fun fitText() {
        // Empty text is skipped, leaving the size unchanged.
        if (!TextUtils.isEmpty(text)) {
            paint.getTextBounds(text.toString(), 0, text!!.length, mTextBounds)

            //When the text gets close to the outer bounds of the parent, resize it
            if (abs(mTextBounds.right) >  measuredWidth - THRESHOLD_MAX) {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    floor(textSize * (measuredWidth - THRESHOLD_MAX) / mTextBounds.right) //Shrink text
                )
            } else if (abs(mTextBounds.right) < measuredWidth - THRESHOLD_MIN
                && textSize < mMaxTextSize) {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ceil(textSize * (measuredWidth - THRESHOLD_MIN) / mTextBounds.right) //Expand text
                )
            }
        }
    }

    companion object {
        /**
         * Margins in pixels from the measured width; the 30 px gap between them is a band where
         * fitText changes nothing, so a shrink does not immediately trigger a grow.
         */
        private const val THRESHOLD_MAX = 70

        private const val THRESHOLD_MIN = THRESHOLD_MAX + 30
    }
}
