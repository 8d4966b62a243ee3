// Stand-in for ja.burhanrashid52.photoeditor.TextStyleBuilder (PhotoEditor 1.x, not served by any registry).
package ja.burhanrashid52.photoeditor;

import android.widget.TextView;

/** Style for a text added or edited through PhotoEditor. Only what is set is applied. */
public class TextStyleBuilder {

    private Integer textColor;

    public void withTextColor(int color) {
        textColor = color;
    }

    void applyStyle(TextView textView) {
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
    }
}
