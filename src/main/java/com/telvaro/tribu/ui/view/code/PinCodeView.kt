package com.telvaro.tribu.ui.view.code

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telvaro.general.R

/**
 * Entry of the SMS code: a row of digit boxes fed by one hidden number field. Tapping the view
 * opens the number keyboard; once every box holds a digit the listener gets the code.
 */
class PinCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var listener: Listeners.PinEnteredListener? = null

    private val boxes: List<TextView>

    private val input = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
        isCursorVisible = false
        setBackgroundColor(Color.TRANSPARENT)
        setTextColor(Color.TRANSPARENT)
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                showCode(s.toString())
                if (s.length == PIN_LENGTH) listener?.onCodeEntered(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        // The hidden field takes no room; it only receives the keyboard input.
        addView(input, LayoutParams(1, LayoutParams.MATCH_PARENT))
        boxes = List(PIN_LENGTH) { index ->
            TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 22f
                setTextColor(ContextCompat.getColor(context, R.color.app_text_color))
                background = ContextCompat.getDrawable(context, R.drawable.pin_code_view_background)
                val params = LayoutParams((40 * density).toInt(), (48 * density).toInt())
                if (index > 0) params.marginStart = (8 * density).toInt()
                this@PinCodeView.addView(this, params)
            }
        }
        setOnClickListener { showKeyboard() }
    }

    fun setPinEnteredListener(listener: Listeners.PinEnteredListener) {
        this.listener = listener
    }

    /**
     * Gives every box its own copy of the drawable, e.g. the background tinted for a wrong code.
     */
    fun updateDrawable(drawable: Drawable) {
        boxes.forEach { it.background = drawable.constantState?.newDrawable()?.mutate() ?: drawable }
    }

    /**
     * Empties all boxes so the code can be typed again.
     */
    fun clear() {
        input.text.clear()
    }

    private fun showCode(code: String) {
        boxes.forEachIndexed { index, box -> box.text = code.getOrNull(index)?.toString() ?: "" }
    }

    private fun showKeyboard() {
        input.requestFocus()
        input.setSelection(input.text.length)
        // Posted, so a click made while the screen is still being laid out also opens it.
        input.post {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object {
        const val PIN_LENGTH = 4
    }
}
