/*
 * Loads a drawable by resource id through ResourcesCompat, resolving theme attributes against the
 * context's own theme.
 */
package com.telvaro.tribu.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class ResourcesUtils {

    public static Drawable getDrawableCompat(Context context, int id) {
        return ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
    }

}
