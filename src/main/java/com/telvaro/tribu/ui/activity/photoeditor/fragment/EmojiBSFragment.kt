package com.telvaro.tribu.ui.activity.photoeditor.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telvaro.general.R

/**
 * Bottom sheet with a grid of emojis. A tap hands the emoji to the listener and closes the sheet.
 */
class EmojiBSFragment : BottomSheetDialogFragment() {

    interface EmojiListener {
        fun onEmojiClick(emoji: String?)
    }

    var emojiListener: EmojiListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bottom_sheet_emoji, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.emoji_list)
        list.layoutManager = GridLayoutManager(requireContext(), 6)
        list.adapter = EmojiAdapter()
    }

    private inner class EmojiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = EMOJIS.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            text.gravity = Gravity.CENTER
            text.textSize = 32f
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val emoji = EMOJIS[position]
            (holder.itemView as TextView).text = emoji
            holder.itemView.setOnClickListener {
                emojiListener?.onEmojiClick(emoji)
                dismiss()
            }
        }
    }

    companion object {
        // The Unicode emoticons block (U+1F600 to U+1F64F) and a row of hearts and hands.
        private val EMOJIS: List<String> = ((0x1F600..0x1F64F) + listOf(0x2764, 0x1F494, 0x1F495, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64C, 0x1F4AA))
            .map { String(Character.toChars(it)) }
    }
}
