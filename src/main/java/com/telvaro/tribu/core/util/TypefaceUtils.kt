/*
 * Caches Typeface objects by their index in a string-array resource of asset font paths, so each
 * font loads from assets once per process and is then reused. setTypeface applies a cached or
 * newly loaded font and leaves the view unchanged when none can be had.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray
import android.widget.TextView
import timber.log.Timber

object TypefaceUtils {

    private val TYPEFACES_ARRAY_NAME = "typefaces"
    private val sTypefacesArray = SparseArray<Typeface>(0)

    fun setTypeface(position: Int, view: TextView) {
        val context = view.context
        val typeface = getTypeface(context, position)
        if (typeface != null) {
            view.typeface = typeface
        }
    }

    /**
     * On a cache miss, loads the asset at position from the array named "typefaces" and caches it;
     * a missing array returns null, and any exception is logged and returns null without caching,
     * so the next call tries again.
     */
    fun getTypeface(context: Context, position: Int): Typeface? {
        var tf = sTypefacesArray.get(position)
        if (tf == null) {
            try {
                val typefacesNameId = getResourceId(context, ResourceType.array, TYPEFACES_ARRAY_NAME)
                if (typefacesNameId <= 0) return null

                val typefacesNames = context.resources.getStringArray(typefacesNameId)
                tf = Typeface.createFromAsset(context.assets, typefacesNames[position])
                sTypefacesArray.put(position, tf)

            } catch (e: Exception) {
                Timber.e(e, "Error during obtaining typeface!")
            }

        }

        return tf
    }
}
