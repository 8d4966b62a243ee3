/*
 * Wraps a multi-line text field as a join-form field whose value is the trimmed text. The
 * constructor sets the hint and a length cap, then on each text change reports the value, updates
 * the counter, clears any error and shows the correct state once the text is valid. The form reads
 * getValue and isValid and calls showError when validation fails.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.view.animateHint
import kotlinx.android.synthetic.main.extra_long_text_view_layout.view.*

/**
 * A multi-line free text field with a character counter.
 */
@SuppressLint("ViewConstructor", "CheckResult")
class ExtraLongTextView(
    hint: String?,
    isRequired: Boolean,
    context: Context
) : BaseExtraView<String>(hint, isRequired, context = context) {

    init {
        extra_long_text_view_hint.text = getRequiredHint()
        extra_long_text_view.hint = getRequiredHint()
        // The filter cuts typed and pasted input at MAX_LENGTH characters, so the counter never
        // passes 500/500.
        extra_long_text_view.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        extra_long_text_view
            .textChanges()
            .subscribe {
                onValueChanged()
                extra_long_text_view_hint.animateHint(it)
                // Counts raw characters, spaces included: typing "hi " shows 3/500 while getValue
                // returns "hi".
                extra_long_text_view_count.text = "${it.length}/$MAX_LENGTH"
                clearError()
                if (it.isNotEmpty() && isValid()) extra_long_text_view.showCorrect(false)
            }
    }

    override val contentView get() = R.layout.extra_long_text_view_layout

    override fun getFieldType() = AdditionalFieldType.LONG_TEXT

    /**
     * The trimmed text, or null while the field is empty.
     */
    override fun getValue(): String? = extra_long_text_view.text.toString().trim().ifEmpty { null }

    // Text of only spaces is null after trimming, so a required field holding just spaces fails.
    override fun isValid(): Boolean = !isRequired() || getValue() != null

    override fun showError() {
        extra_long_text_view.clearState()
        extra_long_text_view.showError(false)
        extra_long_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    // Runs on every change, so a shown error disappears at the next edit.
    fun clearError() {
        extra_long_text_view.clearState()
        extra_long_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }

    companion object {
        private const val MAX_LENGTH = 500
    }
}
