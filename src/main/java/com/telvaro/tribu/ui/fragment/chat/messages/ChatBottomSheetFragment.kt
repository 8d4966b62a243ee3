/*
 * Shows a bottom sheet that lets the user pick a file or media for a chat, or cancel. The host
 * sets clickListener. The file and media buttons each forward to that listener and then dismiss
 * the sheet. Cancel only dismisses it.
 */
package com.telvaro.tribu.ui.fragment.chat.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.ui.view.ExtendedTextView

class ChatBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Stays null unless the host assigns it. When it is null, the file and media buttons still
     * close the sheet but forward nothing.
     */
    var clickListener: ChatBottomDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.chat_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatTextView>(R.id.chat_bottom_sheet_cancel).setOnClickListener {
            dismiss()
        }

        // The listener is called before dismiss, so the pick request goes out while the sheet is
        // still shown.
        view.findViewById<ExtendedTextView>(R.id.chat_bottom_sheet_file).setOnClickListener {
            clickListener?.pickFile()
            dismiss()
        }

        view.findViewById<ExtendedTextView>(R.id.chat_bottom_sheet_media).setOnClickListener {
            clickListener?.pickMedia()
            dismiss()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): ChatBottomSheetFragment =
            ChatBottomSheetFragment()
    }
}
