/*
 * Callback contract in which implementations load the image at a Uri into the given ImageView.
 */
package lv.chi.photopicker.loader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(Context context, ImageView imageView, Uri uri);
}
