/*
 * Binds one attachment row of a chat message and keeps it in step with the stored file states.
 * init first resets the row to its plain download look and fills in type, size, name and time. It
 * then observes filesState, picks the entry for this file and message, and switches icons, the
 * progress ring and click handlers for the NONE, DOWNLOADING, SAVED or UPLOADING state. Every
 * click goes back through ChatFileActionListener. Cancelling an upload also removes the row
 * through the shared ChatFilesAdapter before the listener hears of it.
 */
package com.telvaro.tribu.ui.fragment.chat.messages.adapter

import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.room.chat.model.ChatFile
import com.telvaro.tribu.core.model.room.chat.model.ChatFileState
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.asLiveData
import com.telvaro.tribu.ui.view.ExtendedTextView

class ChatFilesHolder(
    itemView: View,
    private val chatMessage: ChatMessage,
    private val listener: ChatFileActionListener,
    private val time: String?,
    private val lifecycleOwner: LifecycleOwner,
    private val chatFilesAdapter: ChatFilesAdapter
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Built once per holder from ApplicationPreferences.chatFilesState. Each emission is a whole
     * list of file state entries, and init searches it for the bound file.
     */
    private val filesState = ApplicationPreferences.asLiveData(ApplicationPreferences::chatFilesState)

    /**
     * Call on every bind. The reset steps and the default click below are what the row shows when
     * no state entry matches this file, and when the observer has not emitted yet.
     */
    fun init(chatFile: ChatFile) {
        itemView.apply {
            setOnClickListener(null)
            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).setOnClickListener(null)
            findViewById<CircularProgressBar>(R.id.item_chat_file_active_state_progress).indeterminateMode = false
            findViewById<AppCompatImageView>(R.id.item_chat_file_download).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.item_chat_file_downloaded).visibility = View.GONE
            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).visibility = View.GONE
            // The default action is download. Each state branch below replaces or clears this
            // handler.
            setOnClickListener { listener.downloadFile(chatFile, chatMessage.id) }
            findViewById<ExtendedTextView>(R.id.item_chat_file_image_type).text = chatFile.type
            findViewById<ExtendedTextView>(R.id.item_chat_file_size).text = chatFile.smartSize
            findViewById<ExtendedTextView>(R.id.item_chat_file_name).text = chatFile.title
            findViewById<ExtendedTextView>(R.id.chat_incoming_message_date).text = time
            // Re-runs on every change to the stored file states, for as long as lifecycleOwner is
            // active. Each call to init replaces the observer that the last file registered.
            filesState.removeObservers(lifecycleOwner)
            filesState.observe(lifecycleOwner) { filesList ->
                // Latest state entry for this file within this message
                val model = filesList.findLast {
                    it.remoteFileID == chatFile.id
                            && (it.localMessageId == chatMessage.id || it.remoteMessageId == chatMessage.id)
                }
                // With no matching entry the row keeps the look that init set.
                if (model != null) {
                    when (model.state) {
                        ChatFileState.NONE -> {
                            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_downloaded).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_active_state_cancel).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_download).visibility = View.VISIBLE
                            setOnClickListener { listener.downloadFile(chatFile, chatMessage.id) }
                        }

                        // The row's own click is cleared, so during a download only the overlay
                        // does anything. The overlay cancels by downloadId. The percentage goes
                        // straight into the ring, so 40 shows as 40.
                        ChatFileState.DOWNLOADING -> {
                            findViewById<AppCompatImageView>(R.id.item_chat_file_downloaded).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_download).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_active_state_cancel).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_active_state_cancel).visibility = View.VISIBLE
                            findViewById<CircularProgressBar>(R.id.item_chat_file_active_state_progress).progress =
                                model.percentage.toFloat()
                            setOnClickListener(null)
                            // The lambda captures this emission's model. Each later emission in
                            // this state sets the handler again with the new model.
                            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).setOnClickListener {
                                listener.cancelDownload(model.downloadId)
                            }
                        }

                        // Tapping the row opens the file at the path stored in the state entry,
                        // not at anything taken from ChatFile.
                        ChatFileState.SAVED -> {
                            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_download).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_active_state_cancel).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_downloaded).visibility = View.VISIBLE
                            setOnClickListener {
                                listener.openFile(chatFile, model.filePath, chatMessage.id)
                            }
                        }

                        // Unlike the DOWNLOADING branch, this branch leaves the row's own click
                        // handler as it was.
                        ChatFileState.UPLOADING -> {
                            findViewById<AppCompatImageView>(R.id.item_chat_file_downloaded).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_download).visibility = View.GONE
                            findViewById<AppCompatImageView>(R.id.item_chat_file_active_state_cancel).visibility = View.VISIBLE
                            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).visibility = View.VISIBLE
                            // A negative percentage means the upload progress is not known yet
                            if (model.percentage < 0) {
                                // The mode is written only when it differs. Repeated emissions
                                // while the value stays negative therefore do not set the
                                // indeterminate mode again.
                                if (!findViewById<CircularProgressBar>(R.id.item_chat_file_active_state_progress).indeterminateMode) {
                                    findViewById<CircularProgressBar>(R.id.item_chat_file_active_state_progress).indeterminateMode = true
                                }
                            } else {
                                if (findViewById<CircularProgressBar>(R.id.item_chat_file_active_state_progress).indeterminateMode) {
                                    findViewById<CircularProgressBar>(R.id.item_chat_file_active_state_progress).indeterminateMode = false
                                }
                            }

                            // This runs after the mode switch, so a percentage of 55 shows a
                            // determinate ring at 55.
                            findViewById<CircularProgressBar>(R.id.item_chat_file_active_state_progress).progress =
                                model.percentage.toFloat()
                            findViewById<FrameLayout>(R.id.item_chat_file_active_state_layout).setOnClickListener {
                                // The row is removed from the adapter before the listener is told.
                                // The position is read at click time, so it follows any moves
                                // since binding; a row already removed has none and is skipped.
                                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                                // The value that removeItem returns is passed to the listener
                                // together with the state entry and the message id.
                                val removeItem = chatFilesAdapter.removeItem(absoluteAdapterPosition)
                                listener.cancelUploadFile(model, chatMessage.id,removeItem)
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }
}
