package com.telvaro.tribu.core.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.Locale
import timber.log.Timber

object FileUtils {

    /** Largest image a post may carry. */
    const val MAX_IMAGE_SIZE_BYTES = 10L * 1024 * 1024

    /** Largest video a post may carry, before compression. */
    const val MAX_VIDEO_SIZE_BYTES = 100L * 1024 * 1024

    /** "dir/clip.MP4" gives "MP4"; no dot gives "". */
    @JvmStatic
    fun getExtension(path: String): String =
        path.substringAfterLast('/').substringAfterLast('.', "")

    @JvmStatic
    fun getMimeType(file: File): String? {
        val extension = getExtension(file.name).lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(file.name)
    }

    @JvmStatic
    fun isVideo(file: File): Boolean = getMimeType(file)?.startsWith("video/") == true

    /**
     * Judged from the uri alone: its extension's type, or a media store image uri.
     */
    @JvmStatic
    fun isImageFile(uri: Uri?): Boolean {
        uri ?: return false
        val path = uri.path ?: uri.toString()
        val extension = getExtension(path).lowercase(Locale.ROOT)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(path)
        return mimeType?.startsWith("image/") ?: path.contains("/images/")
    }

    /**
     * A media item can be posted when it is readable, not empty and within the size limit of its
     * kind (image or video). Media already on the server (an edited post's http(s) URLs) pass as
     * they are.
     */
    @JvmStatic
    fun validateMediaItem(context: Context, uri: Uri?): Boolean {
        uri ?: return false
        if (uri.scheme == "http" || uri.scheme == "https") return true
        val size = getSize(context, uri)
        if (size <= 0L) return false
        return size <= if (isImageFile(uri)) MAX_IMAGE_SIZE_BYTES else MAX_VIDEO_SIZE_BYTES
    }

    /**
     * Copies the content behind the uri into a new file in the cache folder, keeping its name's
     * extension; null when it cannot be read.
     */
    @JvmStatic
    fun createTempFileFromUri(context: Context, uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == null) {
            val source = File(uri.path ?: return null)
            if (!source.exists()) return null
        }
        val name = getDisplayName(context, uri) ?: uri.lastPathSegment ?: "file"
        var extension = getExtension(name)
        if (extension.isEmpty()) {
            extension = context.contentResolver.getType(uri)
                ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: ""
        }
        return try {
            val target = File.createTempFile("upload_", if (extension.isEmpty()) null else ".$extension", context.cacheDir)
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            target
        } catch (e: IOException) {
            Timber.e(e, "Could not copy %s", uri)
            null
        } catch (e: SecurityException) {
            Timber.e(e, "Could not copy %s", uri)
            null
        }
    }

    private fun getSize(context: Context, uri: Uri): Long {
        if (uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == null) {
            return File(uri.path ?: return 0L).length()
        }
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
            } ?: context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: 0L
        } catch (e: Exception) {
            Timber.e(e, "Could not read the size of %s", uri)
            0L
        }
    }

    private fun getDisplayName(context: Context, uri: Uri): String? {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return uri.lastPathSegment
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
