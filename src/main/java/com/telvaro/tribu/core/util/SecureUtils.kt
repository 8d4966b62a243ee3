/*
 * Provides an HMAC-SHA256 hex digest of a string and copies picked content into the app cache
 * directory. Both copy functions derive a file name and confine it to the cache directory through
 * childInside. They then mark the file for deletion at VM exit and copy through the
 * AndroidFileSystem. They return null when the input is null or the name escapes the directory.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import com.google.modernstorage.storage.AndroidFileSystem
import com.google.modernstorage.storage.toOkioPath
import com.telvaro.tribu.core.api.post.model.MediaItem
import java.io.File
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.internal.and
import okio.Path.Companion.toOkioPath

/**
 * Key and message are encoded as UTF-8. Any failure is printed and yields an empty string instead
 * of throwing.
 */
fun generateHashWithHmac256(message: String, key: String) = try {
    val hashedBytes = hmac("HmacSHA256", key.toByteArray(), message.toByteArray())
    bytesToHex(hashedBytes)
} catch (ex: Exception) {
    ex.printStackTrace()
    ""
}

@Throws(NoSuchAlgorithmException::class, InvalidKeyException::class)
fun hmac(algorithm: String, secret: ByteArray, data: ByteArray): ByteArray {
    val mac = Mac.getInstance(algorithm)
    mac.init(SecretKeySpec(secret, algorithm))
    return mac.doFinal(data)
}

fun bytesToHex(bytes: ByteArray): String {
    val encodeMap = "0123456789abcdef".toCharArray()
    val chars = CharArray(bytes.size * 2)
    for (i in bytes.indices) {
        // Example: byte -85 masks to 171, whose high nibble 10 gives 'a' and low nibble 11 gives
        // 'b'. Each byte therefore becomes two lowercase hex chars.
        val v = bytes[i] and 0xFF
        chars[i * 2] = encodeMap[v ushr 4]
        chars[i * 2 + 1] = encodeMap[v and 0x0F]
    }
    return String(chars)
}

private fun File.childInside(name: String): File? {
    val base = canonicalFile
    val child = File(base, name).canonicalFile
    // Canonical paths resolve '..' and symlinks, so a name like ../x lands outside the base and is
    // rejected. Requiring the separator also rejects a sibling whose path merely starts with the
    // base's path.
    return if (child.path.startsWith(base.path + File.separator)) child else null
}

fun Context.copyFileSecure(documentFile: DocumentFile?, fileSystem: AndroidFileSystem): File? {
    if (documentFile != null) {
        val dstFile = cacheDir.childInside(documentFile.name ?: "") ?: return null
        dstFile.deleteOnExit()
        fileSystem.copy(
            documentFile.uri.toOkioPath(),
            dstFile.toOkioPath()
        )
        return dstFile
    }
    return null
}
fun Context.copyFileSecure(mediaItem: MediaItem?, fileSystem: AndroidFileSystem): File? {
    if (mediaItem != null) {
        // The last URI path segment serves as the file name.
        val dstFile = cacheDir.childInside(mediaItem.uri.toString().substringAfterLast("/")) ?: return null
        dstFile.deleteOnExit()
        fileSystem.copy(
            mediaItem.uri.toOkioPath(),
            dstFile.toOkioPath()
        )
        return dstFile
    }
    return null
}
