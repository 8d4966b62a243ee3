// Stand-in for ja.burhanrashid52.photoeditor.PhotoEditor (PhotoEditor 1.x, not served by any registry).
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits the image of a PhotoEditorView: brush strokes, texts and emojis added on top, undo and
 * redo over them, and saving the result to a file. Setting a brush property turns brush drawing
 * on; adding a text or an emoji turns it off so the added views can be moved.
 */
public class PhotoEditor {

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    private final Context context;
    private final PhotoEditorView parentView;
    private final BrushDrawingView brushDrawingView;
    private final boolean isTextPinchScalable;
    private final Typeface textTypeface;
    // Edits in the order they were made; a brush stroke is recorded as the brush view.
    private final List<View> addedViews = new ArrayList<>();
    private final List<View> redoViews = new ArrayList<>();
    private OnPhotoEditorListener listener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        isTextPinchScalable = builder.isTextPinchScalable;
        textTypeface = builder.textTypeface;
        brushDrawingView = parentView.getBrushDrawingView();
        brushDrawingView.setStrokeListener(new BrushDrawingView.StrokeListener() {
            @Override
            public void onStrokeStart() {
                if (listener != null) {
                    listener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
                }
            }

            @Override
            public void onStrokeEnd() {
                if (listener != null) {
                    listener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
                }
                onEditAdded(brushDrawingView, ViewType.BRUSH_DRAWING);
            }
        });
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    public void setBrushColor(int color) {
        brushDrawingView.setBrushColor(color);
        setBrushDrawingMode(true);
    }

    /** Brush opacity in percent, 0 to 100. */
    public void setOpacity(int opacity) {
        brushDrawingView.setOpacity(opacity);
        setBrushDrawingMode(true);
    }

    /** Brush stroke width in pixels. */
    public void setBrushSize(float size) {
        brushDrawingView.setBrushSize(size);
        setBrushDrawingMode(true);
    }

    public float getBrushSize() {
        return brushDrawingView.getBrushSize();
    }

    private void setBrushDrawingMode(boolean drawingMode) {
        brushDrawingView.setBrushDrawingMode(drawingMode);
        if (drawingMode) {
            brushDrawingView.bringToFront();
        }
    }

    public void addText(String text, TextStyleBuilder styleBuilder) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        textView.setTextColor(Color.WHITE);
        if (textTypeface != null) {
            textView.setTypeface(textTypeface);
        }
        if (styleBuilder != null) {
            styleBuilder.applyStyle(textView);
        }
        addEditView(textView, ViewType.TEXT);
    }

    /** Replaces the text and style of a text view added by addText. */
    public void editText(View view, String inputText, TextStyleBuilder styleBuilder) {
        if (!(view instanceof TextView) || view.getParent() != parentView) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setText(inputText);
        if (styleBuilder != null) {
            styleBuilder.applyStyle(textView);
        }
    }

    public void addEmoji(String emojiName) {
        TextView emojiView = new TextView(context);
        emojiView.setText(emojiName);
        emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        addEditView(emojiView, ViewType.EMOJI);
    }

    /**
     * Each text or emoji is added here as a bare TextView, while the library wraps an added text
     * in an inflated layout with a border frame and a close button that removes the edit; this
     * stub offers no such button.
     */
    private void addEditView(TextView view, ViewType viewType) {
        setBrushDrawingMode(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.setLayoutParams(params);
        view.setTag(viewType);
        view.setOnTouchListener(new EditTouchListener(view, viewType,
                viewType != ViewType.TEXT || isTextPinchScalable));
        parentView.addView(view);
        onEditAdded(view, viewType);
    }

    private void onEditAdded(View view, ViewType viewType) {
        addedViews.add(view);
        for (View redone : redoViews) {
            if (redone == brushDrawingView) {
                brushDrawingView.clearRedo();
                break;
            }
        }
        redoViews.clear();
        if (listener != null) {
            listener.onAddViewListener(viewType, addedViews.size());
        }
    }

    /** Takes back the last edit. Returns false when there is nothing to undo. */
    public boolean undo() {
        if (addedViews.isEmpty()) {
            return false;
        }
        View view = addedViews.remove(addedViews.size() - 1);
        if (view == brushDrawingView) {
            brushDrawingView.undo();
        } else {
            parentView.removeView(view);
        }
        redoViews.add(view);
        if (listener != null) {
            listener.onRemoveViewListener(viewType(view), addedViews.size());
        }
        return true;
    }

    /** Puts back the last undone edit. Returns whether there is still something to redo. */
    public boolean redo() {
        if (redoViews.isEmpty()) {
            return false;
        }
        View view = redoViews.remove(redoViews.size() - 1);
        if (view == brushDrawingView) {
            brushDrawingView.redo();
        } else {
            parentView.addView(view);
        }
        addedViews.add(view);
        if (listener != null) {
            listener.onAddViewListener(viewType(view), addedViews.size());
        }
        return !redoViews.isEmpty();
    }

    /** True when nothing has been added and nothing is left to redo. */
    public boolean isCacheEmpty() {
        return addedViews.isEmpty() && redoViews.isEmpty();
    }

    private ViewType viewType(View view) {
        return view == brushDrawingView ? ViewType.BRUSH_DRAWING : (ViewType) view.getTag();
    }

    /**
     * Draws the editor (cropped to the shown image) into a bitmap on the calling (main) thread,
     * then writes it to imagePath on a background thread: PNG for a ".png" path, JPEG otherwise.
     * The listener is called on the main thread.
     */
    public void saveAsFile(final String imagePath, final OnSaveListener onSaveListener) {
        final Bitmap bitmap;
        try {
            bitmap = drawEditor();
        } catch (RuntimeException e) {
            onSaveListener.onFailure(e);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File file = new File(imagePath);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                boolean png = imagePath.toLowerCase(Locale.ROOT).endsWith(".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException("Cannot encode " + imagePath);
                    }
                }
                mainHandler.post(() -> onSaveListener.onSuccess(imagePath));
            } catch (Exception e) {
                mainHandler.post(() -> onSaveListener.onFailure(e));
            } finally {
                bitmap.recycle();
            }
        }).start();
    }

    private Bitmap drawEditor() {
        Rect bounds = new Rect(0, 0, parentView.getWidth(), parentView.getHeight());
        ImageView source = parentView.getSource();
        Drawable drawable = source.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            source.getImageMatrix().mapRect(shown);
            shown.offset(source.getLeft() + source.getPaddingLeft(), source.getTop() + source.getPaddingTop());
            Rect image = new Rect();
            shown.round(image);
            if (image.intersect(bounds)) {
                bounds = image;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-bounds.left, -bounds.top);
        parentView.draw(canvas);
        return bitmap;
    }

    /** Moves an added view with one finger, scales it with two, and reports taps on texts. */
    private final class EditTouchListener implements View.OnTouchListener {
        private final ViewType viewType;
        private final boolean scalable;
        private final GestureDetector tapDetector;
        private final ScaleGestureDetector scaleDetector;
        private float lastRawX;
        private float lastRawY;
        private int lastPointerId;

        EditTouchListener(final TextView view, final ViewType viewType, boolean scalable) {
            this.viewType = viewType;
            this.scalable = scalable;
            tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (viewType == ViewType.TEXT && listener != null) {
                        // This passes the tapped TextView itself as the root view, while the
                        // library passes the inflated layout that holds the text. For that reason
                        // editText here accepts only a TextView placed directly on the editor.
                        listener.onEditTextChangeListener(view, view.getText().toString(), view.getCurrentTextColor());
                    }
                    return true;
                }
            });
            // Two fingers only scale the view here, clamped to 0.5x to 10x. The library's
            // MultiTouchListener also rotates an added view with two fingers, which this stub does
            // not do.
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = Math.max(0.5f, Math.min(10f, view.getScaleX() * detector.getScaleFactor()));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            tapDetector.onTouchEvent(event);
            if (scalable) {
                scaleDetector.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    lastPointerId = event.getPointerId(0);
                    view.bringToFront();
                    if (listener != null) {
                        listener.onStartViewChangeListener(viewType);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move right after the first finger changed only resyncs the position.
                    if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()
                            && event.getPointerId(0) == lastPointerId) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    lastPointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.onStopViewChangeListener(viewType);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean isTextPinchScalable = true;
        private Typeface textTypeface;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean isTextPinchScalable) {
            this.isTextPinchScalable = isTextPinchScalable;
            return this;
        }

        public Builder setDefaultTextTypeface(Typeface textTypeface) {
            this.textTypeface = textTypeface;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
