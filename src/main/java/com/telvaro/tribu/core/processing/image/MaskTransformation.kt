/*
 * Glide transformation that cuts images to a mask's shape. The mask id alone defines its identity:
 * the disk cache key, equals and hashCode all come from it.
 */
package com.telvaro.tribu.core.processing.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Cuts the image to the shape of a mask drawable: the mask is stretched over the whole image and
 * only the pixels under its opaque parts are kept.
 */
class MaskTransformation(context: Context, @DrawableRes private val maskId: Int) : BitmapTransformation() {

    /**
     * Only the application context is held, so no activity stays reachable through this object.
     */
    private val context: Context = context.applicationContext

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // Output keeps the source's size; outWidth and outHeight are not used.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)

        val mask = Utils.getMaskDrawable(context, maskId)
        val canvas = Canvas(result)
        mask.setBounds(0, 0, width, height)
        mask.draw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        // SRC_IN keeps each image pixel only where the mask already drew, scaled by its alpha.
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        // Detaches the canvas from the result before returning it.
        canvas.setBitmap(null)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Differs per mask, so a cached result for one mask is never served for another.
        messageDigest.update((ID + maskId).toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is MaskTransformation && other.maskId == maskId

    override fun hashCode(): Int = ID.hashCode() + maskId * 10

    override fun toString(): String = "MaskTransformation(maskId=$maskId)"

    companion object {
        private const val ID = "com.telvaro.tribu.core.processing.image.MaskTransformation."
    }
}
