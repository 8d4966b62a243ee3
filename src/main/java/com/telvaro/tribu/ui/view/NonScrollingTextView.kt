package com.telvaro.tribu.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that keeps its text at the top. With clickable links (LinkMovementMethod) and a
 * maxLines cap, a plain TextView scrolls its text when a link is tapped or selected.
 */
class NonScrollingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun scrollTo(x: Int, y: Int) {
        // The content never scrolls inside the view.
    }
}
