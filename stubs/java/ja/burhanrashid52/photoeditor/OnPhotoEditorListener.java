// Stand-in for ja.burhanrashid52.photoeditor.OnPhotoEditorListener (PhotoEditor 1.x, not served by any registry).
package ja.burhanrashid52.photoeditor;

import android.view.View;

/** Callbacks from PhotoEditor; the arguments may be null. */
public interface OnPhotoEditorListener {

    /** A text view on the editor was tapped: its view, current text and text colour. */
    void onEditTextChangeListener(View rootView, String text, int colorCode);

    /** An edit was added; the count is the number of edits now on the editor. */
    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    /** An edit was removed; the count is the number of edits left on the editor. */
    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    /** A touch on an edit (a stroke, a text or an emoji) started. */
    void onStartViewChangeListener(ViewType viewType);

    /** The touch on an edit ended. */
    void onStopViewChangeListener(ViewType viewType);
}
