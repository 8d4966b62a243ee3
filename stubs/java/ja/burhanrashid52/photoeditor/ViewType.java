// Stand-in for ja.burhanrashid52.photoeditor.ViewType (PhotoEditor 1.x, not served by any registry).
package ja.burhanrashid52.photoeditor;

/** Kind of edit a listener callback is about. */
public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
