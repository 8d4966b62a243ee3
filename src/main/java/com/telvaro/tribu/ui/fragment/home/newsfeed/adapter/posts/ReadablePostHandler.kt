/*
 * Builds a post's styled text inside a TextView by walking the post's elements in order and
 * appending each one as a span-tagged run. Plain and dictionary text gets emoji image spans,
 * metadata words are looked up in the post data, and stickers become a placeholder image span.
 * Sticker images load asynchronously through Glide into StickerTask targets, which are tracked in
 * a shared list. Each load callback swaps the drawable into its span and re-sets the span so the
 * text redraws. clear cancels pending loads and resets the buffer, and install calls it first.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.widget.TextView
import com.telvaro.general.R
import com.telvaro.tribu.core.api.post.model.DictionaryElement
import com.telvaro.tribu.core.api.post.model.IPost
import com.telvaro.tribu.core.api.post.model.MetaDataElement
import com.telvaro.tribu.core.api.post.model.SimpleTextElement
import com.telvaro.tribu.core.api.post.model.StickerElement
import com.telvaro.tribu.core.model.room.post.model.PostData
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.post.IEmojiHandler
import com.telvaro.tribu.core.processing.post.InfoSpan
import com.telvaro.tribu.core.processing.post.PostImageSpan
import com.telvaro.tribu.core.processing.post.PostTextView
import com.telvaro.tribu.core.processing.post.ProportionalTransformation
import com.telvaro.tribu.core.processing.post.StickerTask
import com.telvaro.tribu.core.util.isFinishedWithNewLine
import com.telvaro.tribu.ui.view.ResourcesUtils

open class ReadablePostHandler(private val textView: TextView, private val emojiHandler: IEmojiHandler) : StickerTask.StickerLoadCallback {
    /**
     * A text element starting with one of these characters gets no leading space, so "Hi" followed
     * by "!" reads "Hi!".
     */
    private val PUNCTUATION = charArrayOf('.', ',', ':', ';', '!', '?')

    /**
     * Real characters that a sticker's image span covers, because a span needs a non-empty range.
     */
    private val STICKER_MARK = "sticker"

    private val context: Context = textView.context

    /**
     * Sticker loads still in flight. Each is removed on error or success, and any left are
     * cancelled in clear.
     */
    private val mStickerLoadTasks = ArrayList<StickerTask>()

    /**
     * Runs clear so the TextView holds an editable buffer before editable is first read.
     */
    init {
        clear()
    }

    /**
     * editableText is only non-null while the text was set with BufferType.EDITABLE, which clear
     * guarantees.
     */
    protected val editable: Editable
        get() = textView.editableText

    /**
     * Skips the element if its key is empty, data is null or the key has no entry; otherwise each
     * space-separated word gets its own span.
     */
    private fun append(element: MetaDataElement, data: PostData?, editable: Editable) {
        val value = element.value
        if (TextUtils.isEmpty(value)) return
        val text = data?.getData(value!!) ?: return

        if (!isFinishedWithNewLine(editable)) editable.append(' ')

        // Splitting "New York " gives "New", "York" and a trailing empty string, which
        // dropLastWhile discards.
        val matches = Regex(" ").split(text).dropLastWhile { it.isEmpty() }

        for (match in matches) {
            val builder = SpannableStringBuilder()
            builder.append(match).append(" ")
            builder.setSpan(InfoSpan(4, SimpleTextElement(match)), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            editable.append(builder)
        }
    }

    /**
     * Element types not listed in the when are ignored, and a null element list leaves the view
     * empty.
     */
    open fun install(post: IPost, data: PostData?) {
        clear()
        val editable = editable
        val elements = post.elements ?: return
        for (element in elements) {
            when (element) {
                is SimpleTextElement -> append(element, editable)
                is DictionaryElement -> append(SimpleTextElement(element.asText()), editable)
                is MetaDataElement -> append(element, data, editable)
                is StickerElement -> append(element, editable)
            }
        }
    }

    private fun append(element: SimpleTextElement, editable: Editable) {
        val text = element.asText()
        if (text.isNullOrEmpty()) return
        // This space is appended before editable.length is read below, so the offsets account for
        // it.
        if (!isPunctuation(text[0])) editable.append(' ')
        val builder = SpannableStringBuilder(text)
        val objects = emojiHandler.parseText(textView.context, text)
        builder.setSpan(InfoSpan(4, element), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        if (objects != null)
            for (emoji in objects) {
                // Spans are set relative to the builder, but PostImageSpan receives absolute
                // positions in the buffer the builder joins. With editable length 10 and an emoji
                // at 2..4, the span covers 2..4 and PostImageSpan gets 12..14.
                if (emoji != null) builder.setSpan(PostImageSpan(context, emoji.drawable, editable.length + emoji.start, editable.length + emoji.end), emoji.start, emoji.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

        editable.append(builder)
    }

    private fun isPunctuation(c: Char): Boolean {
        for (ch in PUNCTUATION) if (ch == c) return true
        return false
    }

    /**
     * Appends the sticker mark covered by a placeholder image, then starts loading the real image.
     */
    private fun append(element: StickerElement, editable: Editable) {
        val link = element.image

        if (!isFinishedWithNewLine(editable)) editable.append(' ')

        val builder = SpannableStringBuilder()
        builder.append(STICKER_MARK)
        builder.setSpan(InfoSpan(2, element), 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Placeholder image until the sticker is loaded
        val imageSpan = PostImageSpan(context, ResourcesUtils.getDrawableCompat(context, R.drawable.create_profile_empty_state), editable.length, editable.length + builder.length)

        builder.setSpan(imageSpan, 0, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        editable.append(builder)

        // Loading starts after the append, so the span is already in the buffer when a callback
        // reinstalls it.
        loadSticker(imageSpan, link!!)
    }

    protected fun loadSticker(target: PostImageSpan, url: String) {
        // Sticker size follows the line height of the text
        val size = (textView.paint.textSize * textView.lineSpacingMultiplier).toInt()
        val stickerTask = StickerTask(target, size, this)

        // The task is tracked before Glide starts, so clear can cancel it even if it never
        // completes.
        mStickerLoadTasks.add(stickerTask)

        GlideApp.with(textView.context)
                .load(url)
                .transform(ProportionalTransformation(0))
                .into(stickerTask)
    }

    /**
     * The task stays tracked because the load is still running; a null placeholder leaves the
     * current image.
     */
    override fun onLoadStart(task: StickerTask, span: PostImageSpan, drawable: Drawable?) {
        if (drawable == null) return
        span?.setDrawable(drawable)
        if (span != null) reinstallSpan(span)
    }

    override fun onLoadError(task: StickerTask, e: Exception?, span: PostImageSpan, drawable: Drawable?) {
        mStickerLoadTasks.remove(task)
        if (drawable == null) return
        span?.setDrawable(drawable)
        if (span != null) reinstallSpan(span)
    }

    override fun onLoadSuccess(task: StickerTask, span: PostImageSpan, drawable: Drawable) {
        mStickerLoadTasks.remove(task)
        span?.setDrawable(drawable)
        if (span != null) reinstallSpan(span)
    }

    /**
     * Removing and re-setting the span at the same range notifies the text of a span change, so it
     * redraws with the new drawable. Returns false if the span is no longer in the buffer, for
     * example after clear.
     */
    protected fun reinstallSpan(span: Any): Boolean {
        val editable = editable
        val start = editable.getSpanStart(span)
        val end = editable.getSpanEnd(span)
        if (start < 0 || end < 0) return false
        editable.removeSpan(span)
        editable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        if (textView is PostTextView) (textView as PostTextView).refreshCursor()

        return true
    }

    open fun clear() {
        for (stickerTask in mStickerLoadTasks)
            GlideApp.with(textView.context).clear(stickerTask)

        mStickerLoadTasks.clear()
        textView.setText("", TextView.BufferType.EDITABLE)
    }
}
