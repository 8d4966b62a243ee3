/*
 * An autocomplete text field that applies shared text and background styling from XML attributes,
 * can switch to a bold typeface once text is entered, can resize its text to fit its width on each
 * draw, and can show error, check or clear icons on the end side. Icon changes are deferred to the
 * next pre-draw pass through one pending listener kept in mPendingEndDrawableUpdate, so a newer
 * request replaces an older one that has not been applied yet. The error and clear modes install a
 * touch listener that empties the field when a tap ends over the icon area. showCorrect and
 * clearState remove that listener.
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

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.telvaro.general.R
import com.telvaro.tribu.R.styleable
import com.telvaro.tribu.core.util.TypefaceUtils

open class ExtendedAutoCompleteTextView(context: Context, attrs: AttributeSet) : AppCompatAutoCompleteTextView(context, attrs) {

    private var mExtendedViewsDelegate: ExtendedViewsDelegate? = null

    /**
     * Reused by fitText for measuring and created on first use, so drawing does not allocate a new
     * Rect every time.
     */
    private var mTextBounds: Rect? = null
    /**
     * Upper bound in pixels for growing text in fitText. It is read from ExtendedTextView index 5
     * and defaults to 128.
     */
    private var mMaxTextSize: Int = 0
    /**
     * Set through setFitText. When true, every onDraw runs fitText.
     */
    private var mIsFit: Boolean = false

    //* Flag para mostrar en negrita el texto introducido
    private var boldInput = false
    /**
     * When true, init installs the tap-to-clear listener without showing an icon.
     */
    private var showClearButton = false
    /**
     * When true, enoughToFilter allows filtering no matter how much text has been typed.
     */
    private var filterByNothing = false
    /**
     * The queued pre-draw listener that will set the latest icon, or null if none is pending. It
     * is kept so that a new request or clearEndDrawable can remove it before it runs.
     */
    private var mPendingEndDrawableUpdate: ViewTreeObserver.OnPreDrawListener? = null

    init {
        init(attrs)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(attrs: AttributeSet?) {
        if (mExtendedViewsDelegate == null) {
            mExtendedViewsDelegate = ExtendedViewsDelegate(this)
        }

        if (attrs != null) {
            val textStyleable = context.obtainStyledAttributes(attrs, styleable.ExtendedTextView)
            val buttonTypedArray = context.obtainStyledAttributes(attrs, styleable.ExtendedButton)
            val editTextTypedArray = context.obtainStyledAttributes(attrs, styleable.ExtendedEditText)
            // ExtendedEditText index 0 is the bold flag and index 1 is the clear-button flag. Both
            // default to false.
            boldInput = editTextTypedArray.getBoolean(0, false)
            showClearButton = editTextTypedArray.getBoolean(1, false)

            mMaxTextSize = textStyleable.getDimensionPixelSize(5, 128)

            mExtendedViewsDelegate!!.applyTextAppearance(textStyleable)
            ExtendedViewsDelegate.applyBackgroundAppearance(buttonTypedArray, this)

            editTextTypedArray.recycle()
        }

        // The field starts with the regular typeface. After every edit it becomes bold if there is
        // text and regular if the text is empty or null.
        if (boldInput) {
            TypefaceUtils.setTypeface(resources.getInteger(R.integer.typeface_regular), this)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable == null || editable.isEmpty()) {
                        TypefaceUtils.setTypeface(resources.getInteger(R.integer.typeface_regular), this@ExtendedAutoCompleteTextView)
                    } else {
                        TypefaceUtils.setTypeface(resources.getInteger(R.integer.typeface_bold), this@ExtendedAutoCompleteTextView)

                    }
                }
            })
        }
        if (showClearButton) {
            // With false, only the touch listener is installed and no icon is queued.
            showClearButton(false)
        }
    }

    /**
     * fitText runs after the text has been drawn, so any size change shows on a later draw.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mIsFit) {
            fitText()
        }
    }

    /**
     * The measured text width (bounds.right) is compared with the view width minus a margin.
     * Example: width 500, right 480 and size 40 give 480 > 430, so the size becomes
     * floor(40*430/480) = 35. Right 300 < 400 with size 40 below the max gives ceil(40*400/300) =
     * 54. Between 400 and 430 the size is left unchanged.
     */
    private fun fitText() {
        if (mTextBounds == null) {
            mTextBounds = Rect()
        }

        // Empty text is not measured and keeps its current size.
        if (!TextUtils.isEmpty(this.text)) {
            val sw = measuredWidth
            val text = this.text.toString()
            paint.getTextBounds(text, 0, this.text.length, mTextBounds!!)
            if (Math.abs(mTextBounds!!.right) > sw - THRESHOLD_MAX) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.floor((textSize * (sw - THRESHOLD_MAX) / mTextBounds!!.right).toDouble()).toFloat())
            } else if (Math.abs(mTextBounds!!.right) < sw - THRESHOLD_MIN && this.textSize < mMaxTextSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.ceil((textSize * (sw - THRESHOLD_MIN) / mTextBounds!!.right).toDouble()).toFloat())
            }
        }
    }

    fun setFitText(mIsFit: Boolean) {
        this.mIsFit = mIsFit
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showError(displayIcon: Boolean = true, clearOnTapIcon: Boolean = false) {
        background.tintDrawable(context, R.color.error_text_color)
        if (displayIcon) {
            setCompoundDrawablesWithIntrinsicBoundsCompact(ContextCompat.getDrawable(context, R.drawable.field_x))
        }
        if (clearOnTapIcon) {
            setOnTouchListener(View.OnTouchListener { _, e ->
                val editText = this@ExtendedAutoCompleteTextView
                // In LTR the hit area is the right compound padding, which holds the icon. For
                // example, width 600 with padding 80 clears on taps with x >= 520. In RTL it is
                // the left icon's width plus the left padding. Only ACTION_UP clears. Any other
                // event returns false, so normal handling goes on.
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                    //* Derecha
                    if (e.x >= editText.width - editText.compoundPaddingRight && e.action == MotionEvent.ACTION_UP) {
                        editText.setText("")
                        return@OnTouchListener true
                    }
                } else {
                    //* Izquierda
                    if (editText.compoundDrawables[0] != null && e.x <= editText.compoundDrawables[0].bounds.width() + editText.compoundPaddingLeft && e.action == MotionEvent.ACTION_UP) {
                        editText.setText("")
                        return@OnTouchListener true
                    }
                }
                return@OnTouchListener false
            }
            )
        }
    }

    /**
     * Removes the tint, can queue the check icon, and removes the touch listener so a tap no
     * longer clears the field.
     */
    fun showCorrect(displayIcon: Boolean = true) {
        background.clearTint()
        if (displayIcon) {
            setCompoundDrawablesWithIntrinsicBoundsCompact(ContextCompat.getDrawable(context, R.drawable.field_check))
        }
        setOnTouchListener(null)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showClearButton(displayIcon: Boolean = true) {
        if (displayIcon) {
            setCompoundDrawablesWithIntrinsicBoundsCompact(ContextCompat.getDrawable(context, R.drawable.delete_text_field))
        }
        setOnTouchListener(View.OnTouchListener { _, e ->
            val editText = this@ExtendedAutoCompleteTextView
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                //* Derecha
                if (e.x >= editText.width - editText.compoundPaddingRight && e.action == MotionEvent.ACTION_UP) {
                    editText.setText("")
                    return@OnTouchListener true
                }
            } else {
                //* Izquierda
                if (editText.compoundDrawables[0] != null && e.x <= editText.compoundDrawables[0].bounds.width() + editText.compoundPaddingLeft && e.action == MotionEvent.ACTION_UP) {
                    editText.setText("")
                    return@OnTouchListener true
                }
            }
            return@OnTouchListener false
        }
        )
    }

    /**
     * Drops any pending request first, so only the latest drawable is applied. On pre-draw the
     * listener removes itself, places the drawable at the left in RTL or the right in LTR, and
     * returns true so drawing goes on.
     */
    private fun setCompoundDrawablesWithIntrinsicBoundsCompact(drawable: Drawable?) {
        mPendingEndDrawableUpdate?.let { viewTreeObserver.removeOnPreDrawListener(it) }
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                mPendingEndDrawableUpdate = null
                when (ViewCompat.getLayoutDirection(this@ExtendedAutoCompleteTextView)) {
                    ViewCompat.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    ViewCompat.LAYOUT_DIRECTION_LTR -> setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                }
                return true
            }
        }.also { mPendingEndDrawableUpdate = it })
    }

    /**
     * Also cancels a queued icon and removes the touch listener. removeTint false keeps the error
     * tint.
     */
    fun clearState(removeTint: Boolean = true) {
        if (removeTint) {
            background.clearTint()
        }
        clearEndDrawable()
        setOnTouchListener(null)
    }

    /**
     * The pending listener is removed before the drawables are cleared, so a queued icon cannot
     * reappear afterwards.
     */
    private fun clearEndDrawable() {
        mPendingEndDrawableUpdate?.let { viewTreeObserver.removeOnPreDrawListener(it) }
        mPendingEndDrawableUpdate = null
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * With filterByNothing set, suggestions can filter even with zero characters typed. Otherwise
     * the superclass threshold decides.
     */
    public override fun enoughToFilter(): Boolean {
        return filterByNothing || super.enoughToFilter()
    }

    fun setFilterByNothing(filterByNothing: Boolean) {
        this.filterByNothing = filterByNothing
    }

    companion object {
        /**
         * Pixel margins used by fitText. THRESHOLD_MIN is larger, which keeps the shrink and grow
         * ranges from overlapping.
         */
        private const val THRESHOLD_MAX = 70
        private const val THRESHOLD_MIN = 100
    }
}
