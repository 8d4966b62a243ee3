/*
 * Shows a header row that opens and closes a content area with an animated height and a rotating
 * arrow. init inflates the base layout, reads three styled attributes (content layout, duration,
 * title), puts the given layout inside the content frame and hides it; a header click then calls
 * expand or collapse depending on the frame's visibility and blocks clicks for one duration. Both
 * toggles notify stateChangeListener and the optional stateListener when the animation starts,
 * while isOpened changes only on its last frame. The correct, incorrect and clear methods switch
 * the background and check mark, and inErrorState lets collapse restore the error background once
 * closed.
 */
package com.telvaro.tribu.ui.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.R.styleable
import com.telvaro.tribu.core.util.Variable
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.core.util.isRTL

class ExpandableLayout : RelativeLayout {
    /**
     * Stays null in the layout editor because init returns before reading it; the toggles read it
     * with !!.
     */
    private var duration: Int? = null
    private var inErrorState = false
    private var isAnimationRunning = false
    /**
     * Set true on an expand's last frame and false on a collapse's last frame, so it lags the
     * visible state while animating.
     */
    internal var isOpened = false
    private lateinit var anim: Animation
    private lateinit var stateListener: () -> Unit
    val stateChangeListener = Variable(false)

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet) {
        View.inflate(context, R.layout.view_expandable, this)

        val typedArray = context.obtainStyledAttributes(attrs, styleable.ExpandableLayout)
        // Index 0 holds the layout to show; -1 means it is absent, which the check below rejects.
        val mHeaderLayoutResId = typedArray.getResourceId(0, -1)
        findViewById<ExtendedTextView>(R.id.view_expandable_headerlayout_title).text = typedArray.getString(2)

        if (mHeaderLayoutResId == -1) {
            throw IllegalArgumentException("HeaderLayout and ContentLayout cannot be null!")
        }

        if (isInEditMode) {
            return
        }

        // Defaults to the platform's short animation time when index 1 is not set.
        duration = typedArray.getInt(
            1,
            this.context.resources.getInteger(android.R.integer.config_shortAnimTime)
        )

        val mHeaderLayout = View.inflate(context, mHeaderLayoutResId, null).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The layout read from index 0 goes into the content frame, which is hidden next so the
        // view starts closed.
        findViewById<FrameLayout>(R.id.view_expandable_contentLayout).addView(mHeaderLayout)

        if (!isInEditMode)
            findViewById<FrameLayout>(R.id.view_expandable_contentLayout).visibility = View.GONE
        else
            findViewById<FrameLayout>(R.id.view_expandable_contentLayout).visibility = View.VISIBLE

        findViewById<ConstraintLayout>(R.id.view_expandable_headerlayout).setOnClickListener {
            if (!isAnimationRunning) {
                // Expand makes the frame visible at once and collapse hides it only on the last
                // frame, so visibility picks the direction.
                if (findViewById<FrameLayout>(R.id.view_expandable_contentLayout).visibility == View.VISIBLE) {
                    collapse(findViewById<FrameLayout>(R.id.view_expandable_contentLayout))
                } else {
                    expand(findViewById<FrameLayout>(R.id.view_expandable_contentLayout))
                }
                // Ignore further clicks until the running animation has finished
                isAnimationRunning = true
                Handler().postDelayed({ isAnimationRunning = false }, duration!!.toLong())
            }
        }

        typedArray.recycle()
    }

    /**
     * The context must be an AppCompatActivity, or the cast on the next line throws.
     */
    private fun expand(view: View) {
        (context as AppCompatActivity).hideSoftKeyboard()
        // Exact parent width with unbounded height yields the content's natural height before it
        // is shown.
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = view.measuredHeight

        // Height 0 with VISIBLE makes the first frame start closed rather than at full size.
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        anim = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) isOpened = true

                // Grows linearly, e.g. 50 px a quarter of the way to a 200 px target; the last
                // frame switches to WRAP_CONTENT so later content changes still resize the frame.
                view.layoutParams.height =
                (if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt())
                view.requestLayout()
                findViewById<LinearLayoutCompat>(R.id.expandable_layout_item_view).background =
                    ContextCompat.getDrawable(context, R.drawable.expandable_view_bg)
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        anim.duration = duration!!.toLong()
        view.startAnimation(anim)

        val rotate = RotateAnimation(
            0f, 180f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = duration!!.toLong()
        rotate.interpolator = LinearInterpolator()
        // Keeps the arrow at 180 degrees after the animation ends, until collapse rotates it back.
        rotate.fillAfter = true

        findViewById<AppCompatImageView>(R.id.view_expandable_headerlayout_image).startAnimation(rotate)
        stateChangeListener.setValue(true)
        findViewById<LinearLayoutCompat>(R.id.expandable_layout_item_view).background =
            ContextCompat.getDrawable(context, R.drawable.expandable_view_bg)
        if (this::stateListener.isInitialized)
            stateListener.invoke()
    }

    private fun collapse(view: View) {
        (context as AppCompatActivity).hideSoftKeyboard()

        // Shrinks from the height of the frame's latest measurement.
        val measuredHeight = view.measuredHeight
        anim = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The last frame hides the frame instead of applying height 0; the next expand
                // resets the height anyway.
                if (interpolatedTime == 1f) {
                    view.visibility = View.GONE
                    isOpened = false
                } else {
                    view.layoutParams.height = measuredHeight - (measuredHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        anim.duration = duration!!.toLong()
        view.startAnimation(anim)

        val rotate = RotateAnimation(
            180f, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = duration!!.toLong()
        rotate.interpolator = LinearInterpolator()
        rotate.fillAfter = true

        findViewById<AppCompatImageView>(R.id.view_expandable_headerlayout_image).startAnimation(rotate)
        stateChangeListener.setValue(false)
        // An error flagged while open appears only now that the content closes.
        if (inErrorState) {
            findViewById<LinearLayoutCompat>(R.id.expandable_layout_item_view).background =
                ContextCompat.getDrawable(context, R.drawable.expandable_view_bg_error)
        }
        if (this::stateListener.isInitialized)
            stateListener.invoke()
    }

    /**
     * Only the most recent toggle animation gets the listener; before the first toggle nothing
     * happens.
     */
    override fun setLayoutAnimationListener(animationListener: Animation.AnimationListener) {
        if (!this::anim.isInitialized) return
        anim.setAnimationListener(animationListener)
    }

    fun showLayoutCorrect() {
        findViewById<LinearLayoutCompat>(R.id.expandable_layout_item_view).background =
            ContextCompat.getDrawable(context, R.drawable.expandable_view_bg)
        findViewById<AppCompatImageView>(R.id.view_expandable_headerlayout_correct).visibility = View.VISIBLE
        inErrorState = false
    }

    fun isCorrect(): Boolean {
        // Read back from the check mark, which showLayoutCorrect shows and showLayoutIncorrect and
        // clearState hide.
        return findViewById<AppCompatImageView>(R.id.view_expandable_headerlayout_correct).visibility == View.VISIBLE
    }

    fun showLayoutIncorrect() {
        // While open or animating the normal background stays; inErrorState lets collapse apply
        // the error background later.
        if (!isOpened && !isAnimationRunning)
            findViewById<LinearLayoutCompat>(R.id.expandable_layout_item_view).background =
                ContextCompat.getDrawable(context, R.drawable.expandable_view_bg_error)
        findViewById<AppCompatImageView>(R.id.view_expandable_headerlayout_correct).visibility = View.GONE
        inErrorState = true
    }

    fun clearState() {
        findViewById<LinearLayoutCompat>(R.id.expandable_layout_item_view).background =
            ContextCompat.getDrawable(context, R.drawable.expandable_view_bg)
        findViewById<AppCompatImageView>(R.id.view_expandable_headerlayout_correct).visibility = View.GONE
        inErrorState = false
    }

    fun setTitle(title: String, secondTitle: String) {
        findViewById<ExtendedTextView>(R.id.view_expandable_headerlayout_title).text = title
        // In RTL layouts the second title is prefixed with a left-to-right isolate mark
        findViewById<ExtendedTextView>(R.id.view_expandable_headerlayout_title2).text =
            if (context.isRTL()) "\u2066$secondTitle" else secondTitle
    }

    /**
     * Replaces any earlier listener; it runs at the start of every expand and collapse.
     */
    fun setStateChangeListener(function: () -> Unit) {
        this.stateListener = function
    }
}
