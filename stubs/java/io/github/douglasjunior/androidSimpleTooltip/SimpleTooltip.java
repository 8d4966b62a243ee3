// Stand-in for SimpleTooltip of android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip):
// a PopupWindow with a rounded text bubble and an arrow, placed beside the anchor view on the side
// given by gravity, the arrow pointing at the anchor. A touch inside or outside closes it.
package io.github.douglasjunior.androidSimpleTooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder b;
    private final PopupWindow popup;
    private final LinearLayout content;
    private final int side; // absolute Gravity.LEFT/RIGHT/TOP/BOTTOM: where the bubble sits
    private ObjectAnimator animator;

    private SimpleTooltip(Builder b) {
        this.b = b;
        Context context = b.context;
        side = Gravity.getAbsoluteGravity(b.gravity, b.anchorView.getLayoutDirection()) & Gravity.FILL;

        TextView text = new TextView(context);
        text.setText(b.text);
        text.setTextColor(b.textColor);
        int pad = dp(context, 8);
        text.setPadding(2 * pad, pad, 2 * pad, pad);
        if (b.maxWidth > 0) text.setMaxWidth(b.maxWidth);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(b.backgroundColor);
        bubble.setCornerRadius(b.cornerRadius);
        text.setBackground(bubble);

        ImageView arrow = new ImageView(context);
        // When no arrowDrawable is set, android-simple-tooltip draws its own triangle in
        // arrowColor. Here the arrow view stays empty and leaves a blank gap beside the bubble,
        // 12dp or the set arrow size.
        Drawable arrowImage = b.arrowDrawableRes != 0 ? ContextCompat.getDrawable(context, b.arrowDrawableRes) : null;
        if (arrowImage != null) {
            arrowImage = arrowImage.mutate();
            arrowImage.setColorFilter(b.arrowColor, PorterDuff.Mode.SRC_IN);
            arrow.setImageDrawable(arrowImage);
        }
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                b.arrowWidth > 0 ? b.arrowWidth : dp(context, 12), b.arrowHeight > 0 ? b.arrowHeight : dp(context, 12));

        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        boolean horizontal = b.arrowDirection == ArrowDrawable.LEFT || b.arrowDirection == ArrowDrawable.RIGHT;
        content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        boolean arrowFirst = b.arrowDirection == ArrowDrawable.LEFT || b.arrowDirection == ArrowDrawable.TOP;
        if (arrowFirst) content.addView(arrow, arrowParams);
        content.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (!arrowFirst) content.addView(arrow, arrowParams);
        content.setOnClickListener(v -> dismiss());

        popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setOnDismissListener(() -> {
            if (animator != null) animator.cancel();
            if (b.onDismissListener != null) b.onDismissListener.onDismiss(this);
        });
    }

    public void show() {
        View anchor = b.anchorView;
        if (anchor.getWindowToken() == null || popup.isShowing()) return;
        int[] xy = location();
        popup.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, xy[0], xy[1]);
        if (b.animated) {
            boolean horizontal = side == Gravity.LEFT || side == Gravity.RIGHT;
            animator = ObjectAnimator.ofFloat(content, horizontal ? "translationX" : "translationY", 0f, dp(anchor.getContext(), 4));
            animator.setDuration(800);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    /** Moves the tooltip to follow its anchor. */
    public void updateLocation() {
        if (!popup.isShowing() || b.anchorView.getWindowToken() == null) return;
        int[] xy = location();
        popup.update(xy[0], xy[1], -1, -1);
    }

    public void dismiss() {
        popup.dismiss();
    }

    private int[] location() {
        View anchor = b.anchorView;
        int[] a = new int[2];
        anchor.getLocationOnScreen(a);
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int centerX = a[0] + anchor.getWidth() / 2, centerY = a[1] + anchor.getHeight() / 2;
        switch (side) {
            case Gravity.LEFT:
                return new int[]{a[0] - w - b.margin, centerY - h / 2};
            case Gravity.RIGHT:
                return new int[]{a[0] + anchor.getWidth() + b.margin, centerY - h / 2};
            case Gravity.TOP:
                return new int[]{centerX - w / 2, a[1] - h - b.margin};
            default:
                return new int[]{centerX - w / 2, a[1] + anchor.getHeight() + b.margin};
        }
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        /**
         * android-simple-tooltip defaults to ArrowDrawable.AUTO, which takes the arrow side from
         * gravity. This stub always starts at TOP, so with gravity TOP and no arrowDirection, the
         * arrow sits above the bubble, on the side away from the anchor.
         */
        private int arrowDirection = ArrowDrawable.TOP;
        private int arrowColor = Color.BLACK;
        private int arrowWidth;
        private int arrowHeight;
        private int arrowDrawableRes;
        private int backgroundColor = Color.BLACK;
        private int textColor = Color.WHITE;
        private int cornerRadius;
        private int maxWidth;
        private int margin;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(@StringRes int textRes) {
            this.text = context.getString(textRes);
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Side of the anchor the tooltip appears on: Gravity.START/END/TOP/BOTTOM (or LEFT/RIGHT). */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** This tooltip never dims the rest of the screen, so there is nothing to set. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            // In android-simple-tooltip, false makes the overlay behind the tooltip dark; this
            // stub drops the argument.
            return this;
        }

        /** One of ArrowDrawable's directions: the side of the bubble the arrow sits on (the arrow image points that way). */
        public Builder arrowDirection(int arrowDirection) {
            this.arrowDirection = arrowDirection;
            return this;
        }

        public Builder arrowColor(@ColorInt int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder arrowWidth(int arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowHeight(int arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder arrowDrawable(@DrawableRes int arrowDrawableRes) {
            this.arrowDrawableRes = arrowDrawableRes;
            return this;
        }

        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** The anchor's highlight lives in the dimmed overlay, which this tooltip does not draw. */
        public Builder highlightShape(int highlightShape) {
            // android-simple-tooltip uses this to cut an oval or rectangular hole around the
            // anchor in that overlay; the argument is dropped here.
            return this;
        }

        /** Gap in pixels between the anchor and the tooltip. */
        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) throw new IllegalArgumentException("Anchor view not specified.");
            return new SimpleTooltip(this);
        }
    }
}
