/*
 * Text helpers for TextViews: a line-count estimate that measures wrapping with a TextPaint, and
 * link styling that finds web URLs with the platform pattern and puts clickable, colored and
 * optionally bold spans on them. spanAllLinks and spanCalendarLink replace the view's text with a
 * SpannableString and set LinkMovementMethod so taps reach the spans. calcLineCount passes a
 * view's typeface and pixel text size into getTextLineCount.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telvaro.general.R

/**
 * Empty text counts as ending with a newline, so callers treat it as already at a line start.
 */
fun isFinishedWithNewLine(text: CharSequence) = text.isEmpty() || text.last() == '\n'

private fun findLinkPositions(s : String): MutableList<Pair<Int, Int>> {
    val matcher = Patterns.WEB_URL.matcher(s)
    val positions = mutableListOf<Pair<Int, Int>>()
    while (matcher.find()) {
        matcher.group()
        // Each pair is a start-inclusive, end-exclusive range, used directly as span bounds and
        // substring indices; start comes from capture group 1, end from the whole match.
        positions.add(Pair(matcher.start(1), matcher.end()))
    }
    return positions
}


/**
 * Counts lines paragraph by paragraph after splitting on '\n'; an empty paragraph adds nothing
 * because its loop never runs, and the shared count stops the whole text at 100.
 */
fun getTextLineCount(text : String, typeface: Typeface, textSize: Float, maxWidth : Float): Int {
    val paint =  TextPaint(TextPaint.ANTI_ALIAS_FLAG or TextPaint.SUBPIXEL_TEXT_FLAG)
    paint.textSize = textSize
    paint.typeface = typeface
    var count = 0
    val split = text.split("\n").toTypedArray()
    if(split.isNotEmpty()) {
        split.forEach { s ->
            var index = 0
            val len = s.length
            // Counts wrapped lines, capped at 100; prefers breaking after the last space.
            while (index < len && count < 100) {
                // breakText returns how many characters from index fit in maxWidth, so nextIndex
                // is the first character that does not fit.
                var nextIndex = index + paint.breakText(s, index, len, true, maxWidth, null)
                count++
                if (nextIndex < len - 1) {
                    val lastSpace = s.lastIndexOf(' ', nextIndex)
                    // Moves the break back to just after the last space, e.g. "hello world foo"
                    // with 8 characters fitting gives nextIndex 8, lastSpace 5, so the next line
                    // starts at 6; with no space since index, a long word is cut where it no
                    // longer fits.
                    nextIndex = if (lastSpace < index || lastSpace == nextIndex) nextIndex else lastSpace + 1
                }
                index = nextIndex
            }
        }
    }
    return count
}



/**
 * The view's text, and any spans on it, is replaced only when at least one link is found;
 * otherwise the view is left as it was. Returns the view for chaining.
 */
fun TextView.spanAllLinks(link_color: Int, bold: Boolean = false, onLinkClick : (String) -> Unit): TextView {
    val text = this.text.toString()
    val linkSpanned = spanLink(text, link_color, bold, context , onLinkClick)
    if(linkSpanned.getSpans(0, linkSpanned.length, ClickableSpan::class.java).isNotEmpty()) {
        this.text = linkSpanned
        movementMethod = LinkMovementMethod.getInstance()
        isClickable = true
    }
    return this
}

/**
 * Puts three spans on each URL range: a ClickableSpan, a ForegroundColorSpan and, when bold, a
 * CustomTypefaceSpan.
 */
private fun spanLink(text: String, link_color: Int, bold: Boolean, context: Context, onLinkClick: (String) -> Unit): SpannableString {
    val ss = SpannableString(text)
    val positions = findLinkPositions(text)
    if(positions.isNotEmpty()) {
        positions.forEach { linkPos ->
                ss.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(view: View) {
                            // The link string is cut from the original text only when tapped.
                            val link = text.substring(linkPos.first, linkPos.second)
                            onLinkClick(link)
                        }
                    },
                    linkPos.first,
                    linkPos.second,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            ss.setSpan(ForegroundColorSpan(link_color), linkPos.first, linkPos.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if(bold) {
                // The asset font is loaded again for each link range.
                val myTypeface = Typeface.createFromAsset(context.assets, "typefaces/OpenSansHebrew-Bold.ttf")
                ss.setSpan(CustomTypefaceSpan(newType = myTypeface), linkPos.first, linkPos.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
    return ss
}

/**
 * Makes the first occurrence of text clickable and keeps notificationId in the view's tag, which
 * onClick reads back as an Int.
 */
fun TextView.spanCalendarLink(text: String, notificationId : Int, onLinkClick: (Int?) -> Unit) : TextView {
    this.tag = notificationId
    val ss = SpannableString(this.text)
    val clickableSpan = object : ClickableSpan() {
        // Underline and the blue color replace the default link drawing.
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
            ds.color = ContextCompat.getColor(this@spanCalendarLink.context, R.color.blue_blue)
        }
        override fun onClick(widget: View) {
            val span = (widget as TextView).text as Spannable
            // Resetting the selection and redrawing drops the highlight LinkMovementMethod leaves
            // after a tap; the transparent highlightColor below hides it during the tap.
            Selection.setSelection(span, 0)
            widget.invalidate()
            onLinkClick(((widget as TextView).tag) as Int)
        }
    }
    val start = this.text.indexOf(text)
    // The range runs one character past text, e.g. a 4-character text at index 10 spans 10 to 15;
    // if text is absent, start is -1 and setSpan rejects the range.
    val end = this.text.indexOf(text) + text.length + 1
    ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.movementMethod = LinkMovementMethod.getInstance()
    this.highlightColor = Color.TRANSPARENT
    this.text = ss
    return this
}

/**
 * Width in pixels of the text measured as one unwrapped run, truncated to Int.
 */
fun TextView.getTextWidth(): Int {
    return this.paint.measureText(this.text.toString()).toInt()
}


/**
 * maxWidth is in pixels, the same unit as textSize.
 */
fun TextView.calcLineCount(maxWidth : Int): Int {
    val text = this@calcLineCount.text.toString()
    return    getTextLineCount(text, this.typeface, this.textSize, maxWidth.toFloat())
}
