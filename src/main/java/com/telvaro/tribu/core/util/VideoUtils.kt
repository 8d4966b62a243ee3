/*
 * Compresses a video into a temporary file through MediaController.convertVideo and returns that
 * file, or null when creating or converting fails. The process-wide instance must be set by
 * newInstance before instance is read, or the lateinit property throws.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import com.haoutil.videocompress.MediaController
import java.io.File
import java.io.IOException
import timber.log.Timber

class VideoUtils(private val context: Context) {

    companion object {
        private object Holder {
            lateinit var instance: VideoUtils
        }

        fun newInstance(context: Context) {
            Holder.instance = VideoUtils(context)
        }

        val instance: VideoUtils
            get() = Holder.instance
    }

    @Throws(IOException::class)
    fun execute(inFile: File): File? {
        // createTempFile already creates the file and may throw IOException to the caller; the
        // suffix is "_." plus the extension FileUtils takes from the input path.
        val outFile = File.createTempFile("temp", "_." + FileUtils.getExtension(inFile.absolutePath))
        val outPath = outFile.absolutePath

        try {
            if (!outFile.exists()) {
                outFile.createNewFile()
            }
        } catch (e: IOException) {
            Timber.e(e, "Error creating file for video compression")
            return null
        }

        // When the conversion fails, null is returned and the temporary file stays on disk.
        val success = MediaController.getInstance().convertVideo(inFile.absolutePath, outPath)
        return if (success) {
            File(outPath)
        } else {
            Timber.e("Compressing failed")
            null
        }
    }
}
