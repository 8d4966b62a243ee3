/*
 * A Glide target that loads a square drawable of the given size for one PostImageSpan. It forwards
 * the start, success and failure events, together with that span, to a callback. The callback is
 * held weakly, so this task does not keep it alive, and events are dropped once it has been
 * collected.
 */
package com.telvaro.tribu.core.processing.post

import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.lang.ref.WeakReference

class StickerTask(private val targetSpan: PostImageSpan, size: Int, callback: StickerLoadCallback) : SimpleTarget<Drawable>(size, size) {
    private val mCallback: WeakReference<StickerLoadCallback>

    init {
        mCallback = WeakReference(callback)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        mCallback.get()?.onLoadStart(this, targetSpan, placeholder)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // Glide passes no exception to this method, so the error argument is always null.
        mCallback.get()?.onLoadError(this, null, targetSpan, errorDrawable)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        mCallback.get()?.onLoadSuccess(this, targetSpan, resource)
    }

    interface StickerLoadCallback {
        fun onLoadStart(task: StickerTask, span: PostImageSpan, placeholder: Drawable?)
        fun onLoadSuccess(task: StickerTask, span: PostImageSpan, drawable: Drawable)
        fun onLoadError(task: StickerTask, error: Exception?, span: PostImageSpan, errorDrawable: Drawable?)
    }
}
