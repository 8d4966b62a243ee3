/*
 * Adapts Glide to the photo picker's ImageLoader interface by loading each picked Uri as a
 * center-cropped bitmap into the given view.
 */
package com.telvaro.tribu.core.processing.image

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import lv.chi.photopicker.loader.ImageLoader

class GlideImageLoader : ImageLoader {

  override fun loadImage(context: Context, view: ImageView, uri: Uri) {
    Glide.with(context)
        .asBitmap()
        .load(uri)
        .centerCrop()
        .into(view)
  }
}
