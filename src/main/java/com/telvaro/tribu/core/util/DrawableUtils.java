package com.telvaro.tribu.core.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.Px;

/**
 * A utility methods when you're working with {@link Drawable}.
 */
public final class DrawableUtils {
    public static final DrawableUtils INSTANCE = new DrawableUtils();

    private DrawableUtils() {
    }

    /**
     * Create a circle shape drawable.
     *
     * @param color       Color.
     * @param size        Size.
     * @param strokeColor Stroke color.
     * @param strokeWidth Stroke width.
     * @return {@link Drawable}
     */
    public final Drawable getCircle(@ColorInt int color, @Px int size, @ColorInt int strokeColor, @Px int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(color);
        // A size of zero or less leaves the intrinsic size unset, so the oval takes its size from
        // its bounds.
        if (size > 0) {
            gd.setSize(size, size);
        }
        // A stroke needs both a nonzero color and a positive width. Because 0 is the skip value,
        // fully transparent black cannot be used as a stroke color.
        if (strokeColor != 0 && strokeWidth > 0) {
            gd.setStroke(strokeWidth, strokeColor);
        }
        return gd;
    }

    /**
     * Create a rectangle shape drawable.
     *
     * @param color        Color.
     * @param size         Size.
     * @param cornerRadius Corner radius.
     * @param strokeColor  Stroke color.
     * @param strokeWidth  Stroke width.
     * @return {@link Drawable}
     */
    public final Drawable getRect(@ColorInt int color, @Px int size, @Px final int cornerRadius, @ColorInt final int strokeColor, @Px final int strokeWidth) {
        GradientDrawable gd = new GradientDrawable();
        final Drawable drawable = gd;
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(color);
        if (cornerRadius > 0) {
            gd.setCornerRadius(cornerRadius);
        }
        if (size > 0) {
            gd.setSize(size, size);
        }
        if (strokeColor != 0 && strokeWidth > 0) {
            gd.setStroke(strokeWidth, strokeColor);
        }

        // On API 21+ a nonzero stroke color also turns the rectangle into a ripple. The ripple
        // shows the stroke color when pressed, focused or activated, and the fill color otherwise.
        // With a null mask, the ripple is clipped to the rectangle.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && strokeColor != 0) {
            return new RippleDrawable(getPressedColorSelector(color, strokeColor), drawable, null);
        }
        return drawable;
    }

    /**
     * States are matched in order, so the empty state set must stay last as the fallback.
     */
    private final ColorStateList getPressedColorSelector(@ColorInt int normalColor, @ColorInt int pressedColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        pressedColor,
                        pressedColor,
                        pressedColor,
                        normalColor
                }
        );
    }

}
