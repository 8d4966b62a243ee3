/*
 * Extension helpers for views and related types: date formatting, running fragment work on the UI
 * thread, drawable tinting, a damped shake animation, faded show and hide, margin changes,
 * keyboard dismissal on outside touches, and clear-button state for the custom text fields. Both
 * animateHint variants show a view through toggle, which fades it in on its parent, but hide it by
 * setting GONE at once with no animation. setMotionListener only watches touches and never
 * consumes them, so the view's own touch handling still runs.
 */
package com.telvaro.tribu.ui.view

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.ListView

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.jakewharton.rxbinding3.view.touches
import com.telvaro.tribu.core.util.DateTimeHelper

import io.reactivex.Observable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects

import kotlin.math.exp
import kotlin.math.sin

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

fun LocalDate.dateInDeviceFormat(): String {
    // Uses Joda's medium date style in the default locale, so the output changes with the device
    // locale.
    return DateTimeFormat.mediumDate().print(this)
}

fun Date.birthdayFormat(): String {
    // A new SimpleDateFormat is built on every call, using the default locale and the pattern from
    // DateTimeHelper.DATE_FORMAT.
    return SimpleDateFormat(DateTimeHelper.DATE_FORMAT).format(this)
}


fun Fragment.runOnUiThread(f : () -> Unit) {
    // requireActivity throws IllegalStateException when the fragment is not attached; if the
    // caller is already on the UI thread, Activity.runOnUiThread runs f immediately instead of
    // posting it.
    requireActivity().runOnUiThread {
        f()
    }
}

fun Drawable.tintDrawable(context: Context, colorRes: Int) {
    // mutate() gives this drawable its own state, so the tint does not spread to other drawables
    // loaded from the same resource.
    mutate().setTint(ContextCompat.getColor(context, colorRes))
}

fun Drawable.clearTint() {
    mutate().setTintList(null)
}

// shakes: number of shakes, decay: damping factor, input: interpolation fraction
private fun shakeCurve(shakes: Float, decay: Float, input: Float): Float {
    // Damped sine, for example 3 shakes and decay 2 at input 1/12 give sin(pi/2) times exp(-1/6),
    // about 0.85; at inputs 0 and 1 the sine is 0, so the curve starts and ends at rest.
    return (sin(shakes * input * 2 * Math.PI) * exp(-input.toDouble() * decay)).toFloat()
}

fun View.shakeView() {
    // The interpolated value scales the -100 px offset, so the view swings up to about 85 px each
    // way and is back at its starting x when the 500 ms end.
    this.animate().xBy(-100f).setInterpolator(TimeInterpolator { shakeCurve(3f, 2f, it) })
            .setDuration(500)
            .start()
}

fun <T : BaseAdapter> AppCompatDialog.getDialogAdapter(@IdRes listViewId: Int): T {
    // Finds the ListView through the dialog's delegate and casts its adapter, unchecked, to the T
    // the caller names.
    return (delegate.findViewById<ListView>(listViewId)?.adapter) as T
}

fun View.toggle(visible: Boolean) {
    // Without a ViewGroup parent there is no scene root for the transition, so the visibility is
    // left unchanged.
    if (this.parent !is ViewGroup) return

    // Posting defers the change to the view's message queue; the Fade targets only this view and
    // lasts 250 ms.
    this.post {
        val transition: Transition = Fade().apply {
            duration = 250
            addTarget(this@toggle)
        }
        TransitionManager.beginDelayedTransition((this@toggle.parent as ViewGroup), transition)
        this.visibility = if (visible) View.VISIBLE else View.GONE
    }
}


fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    // Other layout param types carry no margins, so for them the call does nothing; the values are
    // pixels.
    if (this.layoutParams is ViewGroup.MarginLayoutParams) {
        val p = this.layoutParams as ViewGroup.MarginLayoutParams
        p.setMargins(left, top, right, bottom)
        // The params are changed in place, so a layout request is needed for the new margins to
        // take effect.
        this.requestLayout()
    }
}


fun View.animateHint(value: CharSequence?) {
    // Null or empty text hides the view instantly; any text fades it in through toggle.
    if (value.isNullOrEmpty()) {
        this.visibility = View.GONE
    } else {
        this.toggle(true)
    }
}

fun View.animateHint(visible: Boolean) {
    if (visible) this.toggle(true)
    else this.visibility = View.GONE
}

fun View.setMotionListener(
    parentLayout: View?,
    activityContext: FragmentActivity
): Observable<MotionEvent> {
    return this.touches {
        // Only the initial press is checked, and only when the focused view is an
        // AppCompatEditText.
        if (it.action == MotionEvent.ACTION_DOWN) {
            val focusedView = activityContext.currentFocus
            if (focusedView is AppCompatEditText) {
                val fvRect = Rect()
                focusedView.getGlobalVisibleRect(fvRect)
                // The rect holds the edit text's visible bounds on screen; a press outside them
                // clears focus and hides the keyboard for parentLayout's window.
                if (!fvRect.contains(it.rawX.toInt(), it.rawY.toInt())) {
                    focusedView.clearFocus()
                    val imm = Objects.requireNonNull(
                        activityContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        )
                    ) as InputMethodManager
                    imm.hideSoftInputFromWindow(parentLayout?.windowToken, 0)
                }
            }
        }
        return@touches false
    }   // returning false leaves the touch event unconsumed.
}

// --------------------- Clear button methods
fun ExtendedEditText.autoShowClear(value: CharSequence, viewLostFocus: Boolean) {
    // The clear button is shown only when viewLostFocus is true and the text is not empty; every
    // other case resets through clearState.
    if (viewLostFocus) {
        if (!value.isNullOrEmpty()) {
            this.showClearButton()
        } else clearState()
    } else {
        clearState()
    }
}

fun ExtendedAutoCompleteTextView.autoShowClear(
    value: CharSequence,
    viewLostFocus: Boolean,
    showDropDowns: Boolean = true
) {
    // Unlike the ExtendedEditText version, clearState runs only when showDropDowns is true; with
    // it false, empty text or a false flag leaves the field untouched.
    if (viewLostFocus) {
        if (!value.isNullOrEmpty()) {
            this.showClearButton()

        } else if (showDropDowns) {
            clearState()
        }
    } else if (showDropDowns) {
        clearState()
    }
}
