/*
 * Starts a system download and turns its row into a stream of DownloadState values. enqueue builds
 * the request and returns the download id, then query runs on every poll tick and maps the row's
 * status to a state. A failed row throws out of query, so the stream ends in onError, while a
 * missing row returns the shared REMOVED marker that stops the stream without an error. The only
 * shared state is downloadManager.
 */
package com.telvaro.tribu.core.api.downloadmanager

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.telvaro.tribu.core.api.base.ApiHelper
import com.telvaro.tribu.core.preference.ApplicationPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Downloads through the system DownloadManager into the public Downloads folder and reports
 * progress by polling the download's row.
 */
class RxDownloader(context: Context) {

    /**
     * Taken from the application context, so the downloader holds no reference to the caller's
     * Activity or other short-lived context.
     */
    private val downloadManager =
        context.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Emits DownloadState(id, percent, null) while running and DownloadState(id, 100, localPath)
     * once saved, then completes. A failed download ends in onError; a download removed through
     * cancelDownload just completes. The user's token is sent, since chat files need it. With
     * showCompletedNotification the system notification stays after the download ends.
     */
    fun downloadWithProgress(
        url: String,
        fileName: String,
        mimeType: String?,
        showCompletedNotification: Boolean
    ): Observable<DownloadState> =
        Observable.fromCallable { enqueue(url, fileName, mimeType, showCompletedNotification) }
            .flatMap { id ->
                Observable.interval(0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS, Schedulers.io())
                    .map { query(id) }
                    .takeWhile { it !== REMOVED }
                    .distinctUntilChanged { a, b -> a.progress == b.progress && a.path == b.path }
                    .takeUntil { it.isComplete }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Ids below zero are skipped. Once the row is removed, the next poll finds no row and the
     * progress stream completes.
     */
    fun cancelDownload(downloadId: Long) {
        if (downloadId >= 0) downloadManager.remove(downloadId)
    }

    private fun enqueue(url: String, fileName: String, mimeType: String?, notifyCompleted: Boolean): Long {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            .setNotificationVisibility(
                if (notifyCompleted) DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                else DownloadManager.Request.VISIBILITY_VISIBLE
            )
        if (!mimeType.isNullOrEmpty()) request.setMimeType(mimeType)
        val token = ApplicationPreferences.authToken
        // The header is added only when a token is stored. prepareAuthToken adds the "Token "
        // prefix only if it is missing.
        if (token.isNotEmpty()) request.addRequestHeader("Authorization", ApiHelper.prepareAuthToken(token))
        return downloadManager.enqueue(request)
    }

    private fun query(id: Long): DownloadState {
        // A null cursor and an empty cursor both count as a removed download.
        downloadManager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            if (!cursor.moveToFirst()) return REMOVED
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            return when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    val uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                    // The column holds a URI, and its path part is emitted. The raw string is used
                    // if it has no path, and an empty string if the column is null.
                    val path = uri?.let { Uri.parse(it).path ?: it } ?: ""
                    DownloadState(id, 100, path)
                }
                DownloadManager.STATUS_FAILED -> {
                    val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                    // Thrown inside map, so Rx delivers it to the subscriber's onError. The reason
                    // is the DownloadManager reason code.
                    throw IOException("Download $id failed, reason $reason")
                }
                else -> {
                    val done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // For example, 512 of 2048 bytes gives 25. The value is capped at 99, so 100
                    // appears only with a saved path. A total that is not yet known (not positive)
                    // gives 0.
                    val progress = if (total > 0) (done * 100 / total).toInt().coerceIn(0, 99) else 0
                    DownloadState(id, progress, null)
                }
            }
        }
        return REMOVED
    }

    private companion object {
        const val POLL_INTERVAL_MS = 300L

        /** Marks a download whose row is gone (cancelled). */
        val REMOVED = DownloadState(-1L, 0, null)
    }
}
