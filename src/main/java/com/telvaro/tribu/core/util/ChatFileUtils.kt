/*
 * Downloads chat attachments into the shared Downloads folder, opens local files through a content
 * URI, and checks files before they are used in chat. downloadFile picks a free name, then records
 * each step through ApplicationPreferences.updateChatFileState: DOWNLOADING with progress and a
 * downloadId, SAVED with the final path, or NONE on error. cancelDownload finds the entry by that
 * downloadId and resets it, and clearNotSaved drops every entry that is not SAVED. openFile and
 * downloadFile call each other: a missing file with a ChatFile starts a download, and a file
 * already on disk is opened at once.
 */
package com.telvaro.tribu.core.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.telvaro.general.R
import com.telvaro.tribu.core.api.chat.model.ChatFileStateModel
import com.telvaro.tribu.core.api.downloadmanager.RxDownloader
import com.telvaro.tribu.core.model.room.chat.model.ChatFile
import com.telvaro.tribu.core.model.room.chat.model.ChatFileState
import com.telvaro.tribu.core.preference.ApplicationPreferences
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Each subscription made by downloadFile is added to the supplied CompositeDisposable, so
 * disposing it stops the progress and state updates.
 */
class ChatFileUtils(private val context: Context, private val disposable: CompositeDisposable) {

    /**
     * cancelDownload goes through this same downloader instance that downloadFile used to start
     * the download.
     */
    private var rxDownloader =
        RxDownloader(context)

    companion object {
        // Splits a name into a stem, an optional "(n)" counter and the last extension. The lazy
        // stem leaves only the final dot-segment to the suffix, so "a.b.pdf" gives "a.b" and
        // ".pdf".
        private val PATTERN = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?")
        // All existence checks, download names and saved paths in this class are resolved against
        // this one folder.
        private val DOWNLOADS_DIR: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val ALLOWED_MIME_TYPES = arrayOf(
            "image/*",
            "application/msword",
            "text/*",
            "application/vnd.ms-xpsdocument",
            "application/vnd.ms-works",
            "application/xhtml+xml",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-word.template.macroEnabled.12",
            "application/vnd.ms-word.document.macroEnabled.12",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/pdf",
            "application/vnd.ms-xpsdocument",
            "application/oxps",
            "application/vnd.ms-works",
            "application/x-msworks-wp",
            "zz-application/zz-winassoc-wps",
            "multipart/related",
            "application/x-mimearchive",
            "message/rfc822",
            "application/octet-stream",
            "application/vnd.ms-word.template.macroenabled.12",
            "application/vnd.ms-word.document.macroenabled.12",
            "application/vnd.oasis.opendocument.text"
        )

        // Converts bytes to whole megabytes with two integer divisions by 1024, which truncates:
        // 3,500,000 bytes gives 3417 KB and then 3.
        fun getFileSize(file: File): Int {
            val length = file.length()
            val KB = 1024L
            val kb = length / KB
            return (kb / KB).toInt()
        }
    }


    // Appends or increments a "(n)" counter before the extension until the name is free
    private fun getNewName(fileName: String): String {
        return if (fileExists(fileName)) {
            // For example, if "report(2).pdf" is taken, the stem is "report" and the number is 2,
            // so the loop tries "report(3).pdf", then "report(4).pdf", until it finds a free name.
            val matcher = PATTERN.matcher(fileName)
            if (matcher.matches()) {
                val prefix = matcher.group(1)
                val numberString = matcher.group(2)
                val suffix = matcher.group(3)
                var number = 0
                if (numberString != null) {
                    number = numberString.toInt()
                }

                do {
                    number++

                    val newName = "$prefix($number)$suffix"
                } while (fileExists(newName))

                "$prefix($number)$suffix"
            } else
                fileName
        } else
            fileName
    }

    // Keeps a received name as a single entry directly inside the downloads folder
    private fun toDownloadFileName(name: String): String {
        // Both kinds of slash become underscores, so "../x" turns into ".._x". A bare "." or ".."
        // becomes "_" or "__", so the result never names the folder itself or its parent.
        val flat = name.replace('/', '_').replace('\\', '_')
        return if (flat == "." || flat == "..") flat.replace('.', '_') else flat
    }

    private fun fileExists(fileName: String): Boolean {
        val file = File(DOWNLOADS_DIR, fileName)
        return file.exists()
    }

    fun downloadFile(chatFile: ChatFile, localMessageId: Int, remoteMessageId: Int) {
        val fullName = toDownloadFileName("${chatFile.title}.${chatFile.type}")
        val file = File(DOWNLOADS_DIR, fullName)
        // A file with the same name and the exact byte length is treated as already downloaded. It
        // is marked SAVED and opened, and the null ChatFile keeps openFile from starting another
        // download.
        if (file.exists() && file.length() == chatFile.size)
        {
            ApplicationPreferences.updateChatFileState(
                ChatFileStateModel(
                    file.path,
                    100,
                    ChatFileState.SAVED,
                    localMessageId,
                    remoteFileID = chatFile.id
                )
            )
            openFile(null, file.path, null, null)
            return
        }
        // The free name is chosen once, before the download starts, by checking only the files
        // present at this moment.
        val finalName = getNewName(fullName)
        ApplicationPreferences.updateChatFileState(
            ChatFileStateModel(
                "",
                0,
                ChatFileState.DOWNLOADING,
                localMessageId,
                remoteFileID = chatFile.id
            )
        )
        // Each emission either completes with a path or reports progress. The progress states
        // carry the downloadId that cancelDownload looks up later.
        disposable.add(rxDownloader.downloadWithProgress(
            chatFile.getSecurePath(remoteMessageId),
            finalName,
            chatFile.mimeType,
            false
        ).subscribe({
            if (it.isComplete) {
                it.path?.let { path ->
                    val savedFile = File(DOWNLOADS_DIR, path.substringAfterLast("/"))
                    ApplicationPreferences.updateChatFileState(
                        ChatFileStateModel(
                            savedFile.path,
                            100,
                            ChatFileState.SAVED,
                            localMessageId,
                            remoteFileID = chatFile.id
                        )
                    )
                }
            } else if (!it.isComplete) {
                ApplicationPreferences.updateChatFileState(
                    ChatFileStateModel(
                        "",
                        it.progress,
                        ChatFileState.DOWNLOADING,
                        localMessageId,
                        downloadId = it.downloadId,
                        remoteFileID = chatFile.id
                    )
                )
            }
        }, {
            // On failure the entry goes back to NONE with downloadId -1, so it no longer matches
            // any download id. The toast shows the title with a lowercase extension.
            ApplicationPreferences.updateChatFileState(
                ChatFileStateModel(
                    "",
                    0,
                    ChatFileState.NONE,
                    localMessageId,
                    remoteFileID = chatFile.id,
                    downloadId = -1L
                )
            )

            Toast.makeText(
                context,
                context.getString(
                    R.string.chat_file_download_error,
                    "${chatFile.title}.${chatFile.type.lowercase(Locale.ROOT)}"
                ),
                Toast.LENGTH_SHORT
            ).show()
            Timber.e(it)
        }))
    }

    fun cancelDownload(downloadId: Long) {
        rxDownloader.cancelDownload(downloadId)
        // A state entry with this downloadId must exist, because first throws
        // NoSuchElementException if none matches. The entry's message and file ids are copied into
        // the reset state.
        val item = ApplicationPreferences.chatFilesState.first { it.downloadId == downloadId }
        ApplicationPreferences.updateChatFileState(
            ChatFileStateModel(
                "",
                0,
                ChatFileState.NONE,
                item.localMessageId,
                remoteMessageId = item.remoteMessageId,
                remoteFileID = item.remoteFileID,
                downloadId = -1L
            )
        )
    }

    /**
     * The checks run in order and stop at the first failure, and each one shows its own toast:
     * null path, then empty or unreadable file, then wps/xps name, then size. Passing checkSize as
     * false skips only the size limit.
     */
    fun checkFile(filePath: String?, checkSize: Boolean = true): Boolean {
        filePath ?: return false
        val file = File(filePath)
        val fileSize = getFileSize(file)
        if (file.length() == 0L || !file.canRead())
        {
            Toast.makeText(
                context,
                context.getString(R.string.chat_file_broken, filePath.substringAfterLast("/")),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        // This matches on the plain end of the name, so a name such as "x.oxps" is also rejected.
        if (file.name.endsWith("wps") || file.name.endsWith("xps")) {
            Toast.makeText(
                context,
                context.getString(
                    R.string.chat_file_unsupported,
                    filePath.substringAfterLast("/")
                ),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        // The size is compared in truncated megabytes from getFileSize. With a limit of 10, a file
        // of 10.9 MB gives 10 and passes.
        if (checkSize && fileSize > ApplicationPreferences.maxChatFileSize) {
            Toast.makeText(
                context,
                context.getString(
                    R.string.chat_file_oversize,
                    filePath.substringAfterLast("/"),
                    ApplicationPreferences.maxChatFileSize.toString()
                ),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

    fun openFile(
        chatFile: ChatFile?,
        path: String,
        localMessageId: Int?,
        remoteMessageId: Int?
    ) {
        val file = File(path)
        // A missing file with a ChatFile is downloaded first instead of opened. Both message ids
        // must then be non-null because of the !! operators.
        if (chatFile != null && !file.exists()) {
            downloadFile(chatFile, localMessageId!!, remoteMessageId!!)
            return
        }

        // The authority is the package name plus ".provider" and must match the app's declared
        // FileProvider. getUriForFile throws IllegalArgumentException if the file lies outside the
        // provider's configured paths.
        val intentUri = FileProvider.getUriForFile(
            context,
            context.applicationContext.packageName + ".provider",
            file
        )

        val mimeType = context.contentResolver.getType(intentUri)

        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            setDataAndType(intentUri, mimeType)
            // This lets the receiving app read the content URI for this intent.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If no installed app handles this type, the user sees a toast and the app does not
            // crash.
            Toast.makeText(context, R.string.chat_cant_open_file, Toast.LENGTH_SHORT).show()
        }
    }

    fun clearNotSaved() {
        val files = ApplicationPreferences.chatFilesState
        // Every entry that is not SAVED is removed, including DOWNLOADING and NONE entries, and
        // the shorter list is assigned back to chatFilesState.
        files.removeAll(files.filter { it.state != ChatFileState.SAVED })
        ApplicationPreferences.chatFilesState = files
    }
}
