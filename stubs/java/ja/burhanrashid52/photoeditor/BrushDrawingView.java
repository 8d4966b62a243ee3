// Part of the stand-in for PhotoEditor 1.x (ja.burhanrashid52.photoeditor, not served by any registry):
// the brush layer of PhotoEditorView.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Draws finger strokes with the current colour, size and opacity while drawing mode is on. */
class BrushDrawingView extends View {

    interface StrokeListener {
        void onStrokeStart();

        void onStrokeEnd();
    }

    private static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke current;
    private float lastX;
    private float lastY;

    private boolean drawingMode;
    private int color = Color.BLACK;
    private float size = 25f;
    private int alpha = 255;
    private StrokeListener strokeListener;

    BrushDrawingView(Context context) {
        super(context);
    }

    void setStrokeListener(StrokeListener strokeListener) {
        this.strokeListener = strokeListener;
    }

    void setBrushDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
    }

    void setBrushColor(int color) {
        this.color = color;
    }

    void setBrushSize(float size) {
        this.size = size;
    }

    float getBrushSize() {
        return size;
    }

    /** Opacity in percent, 0 to 100. */
    void setOpacity(int opacity) {
        alpha = Math.max(0, Math.min(100, opacity)) * 255 / 100;
    }

    boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        invalidate();
        return true;
    }

    boolean redo() {
        if (redoStrokes.isEmpty()) {
            return false;
        }
        strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        invalidate();
        return true;
    }

    void clearRedo() {
        redoStrokes.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(new Path(), newPaint());
                current.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (strokeListener != null) {
                    strokeListener.onStrokeStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // PhotoEditor's own brush view ignores moves of under 4 pixels on both axes,
                    // while this stub adds a curve for every move event.
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    strokes.add(current);
                    redoStrokes.clear();
                    current = null;
                    if (strokeListener != null) {
                        strokeListener.onStrokeEnd();
                    }
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint;
    }
}
