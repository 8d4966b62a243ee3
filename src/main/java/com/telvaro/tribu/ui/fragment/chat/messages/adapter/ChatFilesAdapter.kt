/*
 * Lists one chat message's file attachments in a RecyclerView. The message's attachments list is
 * the backing data, so removing a row changes the message itself. Each holder receives the
 * message, the listener, the time, the lifecycle owner and this adapter, so a row can remove
 * itself through removeItem.
 */
package com.telvaro.tribu.ui.fragment.chat.messages.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R
import com.telvaro.tribu.core.model.room.chat.model.ChatFile
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage

class ChatFilesAdapter(
    private val chatMessage: ChatMessage,
    private val chatFileActionListener: ChatFileActionListener,
    private val time: String?,
    private val lifecycleOwner: LifecycleOwner,
) : RecyclerView.Adapter<ChatFilesHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatFilesHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_file, parent, false)
        return ChatFilesHolder(
            view,
            chatMessage,
            chatFileActionListener,
            time,
            lifecycleOwner,
            this
        )
    }

    override fun onBindViewHolder(holder: ChatFilesHolder, position: Int) {
        // Every attachment must be a ChatFile. Any other type throws ClassCastException here.
        val chatFile: ChatFile = chatMessage.attachments[position] as ChatFile
        holder.init(chatFile)
    }

    override fun getItemCount(): Int {
        return chatMessage.attachments.size
    }

    /**
     * Returns the number of attachments left. For example, with 3 attachments, removing position 1
     * returns 2.
     */
    fun removeItem(position: Int): Int {
        chatMessage.attachments.removeAt(position)
        notifyItemRemoved(position)
        return chatMessage.attachments.size
    }
}
