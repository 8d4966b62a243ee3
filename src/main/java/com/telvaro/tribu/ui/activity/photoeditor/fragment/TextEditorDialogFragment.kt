package com.telvaro.tribu.ui.activity.photoeditor.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.general.R

/**
 * Full-screen dialog to type a text for the photo and pick its colour. Done closes it and hands a
 * non-empty text with the chosen colour to the listener.
 */
class TextEditorDialogFragment : DialogFragment() {

    interface TextEditor {
        fun onDone(inputText: String?, colorCode: Int)
    }

    private var textEditor: TextEditor? = null
    private var colorCode = Color.WHITE

    fun setOnTextEditorListener(textEditor: TextEditor) {
        this.textEditor = textEditor
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.text_editor_dialog_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editText = view.findViewById<EditText>(R.id.add_text_edit_text)
        colorCode = requireArguments().getInt(EXTRA_COLOR_CODE, Color.WHITE)
        editText.setText(requireArguments().getString(EXTRA_INPUT_TEXT))
        editText.setSelection(editText.text.length)
        editText.setTextColor(colorCode)
        editText.requestFocus()

        ColorPickerAdapter.attach(view.findViewById<RecyclerView>(R.id.add_text_colors)) { color ->
            colorCode = color
            editText.setTextColor(color)
        }

        view.findViewById<View>(R.id.add_text_done_tv).setOnClickListener {
            val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
            dismiss()
            val inputText = editText.text.toString()
            if (inputText.isNotEmpty()) {
                textEditor?.onDone(inputText, colorCode)
            }
        }
    }

    companion object {
        private const val TAG = "TextEditorDialogFragment"
        private const val EXTRA_INPUT_TEXT = "extra_input_text"
        private const val EXTRA_COLOR_CODE = "extra_color_code"

        /**
         * Shows the dialog over the activity, starting from the given text and colour.
         */
        fun show(activity: AppCompatActivity, inputText: String = "", colorCode: Int = Color.WHITE): TextEditorDialogFragment {
            val fragment = TextEditorDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(EXTRA_INPUT_TEXT, inputText)
                putInt(EXTRA_COLOR_CODE, colorCode)
            }
            fragment.show(activity.supportFragmentManager, TAG)
            return fragment
        }
    }
}
