/*
 * Writes a bitmap into an "editor" folder under the app's external files directory. The file is
 * named by the current time in milliseconds, and the method returns a file Uri to it.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import org.joda.time.DateTime

object ContentProviderHelper {
    fun saveEditedImage(context: Context, bitmap: Bitmap): Uri {
        val pictureDir: File = File("" + context.getExternalFilesDir("/editor/"))
        if (!pictureDir.exists()) {
            pictureDir.mkdirs()
        }
        val imgFile = File(pictureDir, "" + DateTime.now().millis + ".jpg")
        return try {
            FileOutputStream(imgFile).use { outfile ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, outfile)
            }
            Uri.fromFile(imgFile)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while writing returns Uri.EMPTY instead of throwing, so callers must
            // check for it.
            Uri.EMPTY
        }
    }
}
