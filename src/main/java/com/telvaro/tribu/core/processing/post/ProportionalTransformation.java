/*
 * Glide center-crop transformation that first replaces one requested output dimension with the
 * size that matches the source bitmap's aspect ratio, so the crop scales the image with little or
 * no cutting.
 */
package com.telvaro.tribu.core.processing.post;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class ProportionalTransformation extends CenterCrop {

    private final int mTarget;

    public ProportionalTransformation(@IntRange(from = 0, to = 1) int target) {
        super();
        mTarget = target;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Target 0 keeps outHeight and derives the width; any other value keeps outWidth and
        // derives the height. Example: a 400x200 bitmap with outHeight 100 gives width
        // (400/200)*100 = 200, and the cast truncates any fraction.
        if (0 == mTarget) {
            outWidth = (int) (((float) toTransform.getWidth() / (float) toTransform.getHeight()) * outHeight);
        } else {
            outHeight = (int) (((float) toTransform.getHeight() / (float) toTransform.getWidth()) * outWidth);
        }
        return super.transform(pool, toTransform, outWidth, outHeight);
    }
}
