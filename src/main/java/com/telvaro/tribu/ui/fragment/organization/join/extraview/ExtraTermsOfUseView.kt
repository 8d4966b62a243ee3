/*
 * Builds an agreement field: a checkbox whose label ends in an underlined, clickable part that
 * opens the policy URL, and whose value is the checked state. The constructor sets up the label
 * spans, the change listener and the normal tint. isValid demands a check only when the field is
 * required. showError and clearError swap the checkbox button tint between the error and normal
 * colour lists, and every change of the checked state clears the error and then calls
 * onValueChanged.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.core.util.openWebUrl
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView

@SuppressLint("ViewConstructor")
class ExtraTermsOfUseView : BaseExtraView<Boolean> {

    constructor(
        name: String?,
        isRequired: Boolean,
        policyUrl: String?,
        context: Context
    ) : super(name, isRequired, context = context) {

        val beginText = context.getString(R.string.additional_fields_agreements_begin_text)

        // The label is the begin text, one space, the hint, and an asterisk only when the field is
        // required.
        val clickText = SpannableStringBuilder("$beginText ${this.getSimpleHint()}${if (isRequired) "*" else ""}").apply {
            // Skips the begin text and the space between them. For example, a 10-character begin
            // text gives start 11, and the end is the full length, so both spans cover the hint
            // and any asterisk.
            val startIndexOfClickText = beginText.length + 1
            val endIndexOfClickText = this.length

            setSpan(
                UnderlineSpan(),
                startIndexOfClickText,
                endIndexOfClickText,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // The clickable span covers the same range as the underline, so only the underlined
            // part opens the URL.
            setSpan(object : ClickableSpan() {
                override fun onClick(viewClicked: View) {
                    viewClicked.postInvalidate()

                    context.openWebUrl(Uri.parse(policyUrl).toString())
                }

                // Because super is not called, ClickableSpan's default link styling is not
                // applied; the visible underline comes from the UnderlineSpan.
                override fun updateDrawState(ds: TextPaint) {
                    ds.linkColor = ContextCompat.getColor(context, R.color.dark_grey)
                }
            }, startIndexOfClickText, endIndexOfClickText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        findViewById<AppCompatCheckBox>(R.id.extra_terms_of_view_checkbox).apply {
            // Without LinkMovementMethod, taps on the span would not reach ClickableSpan.onClick
            // inside the checkbox text.
            movementMethod = LinkMovementMethod.getInstance()
            isClickable = true
            text = clickText
            setOnCheckedChangeListener { _, _ ->
                (context as AppCompatActivity).hideSoftKeyboard()
                clearError()
                onValueChanged()
            }

            CompoundButtonCompat.setButtonTintList(
                this,
                ContextCompat.getColorStateList(
                    context,
                    R.color.compound_button_tint
                )
            )
        }
    }

    override fun getValue(): Boolean = findViewById<AppCompatCheckBox>(R.id.extra_terms_of_view_checkbox).isChecked

    override fun getFieldType(): AdditionalFieldType = AdditionalFieldType.TERMS_OF_USE

    override val contentView get() = R.layout.extra_terms_of_use_view_layout

    /**
     * An optional field is always valid; a required one is valid only while checked.
     */
    override fun isValid(): Boolean = if (isRequired()) getValue() else true

    override fun showError() {
        CompoundButtonCompat.setButtonTintList(
            findViewById(R.id.extra_terms_of_view_checkbox),
            ContextCompat.getColorStateList(
                context,
                R.color.compound_button_error_tint
            )
        )
    }

    fun clearError() {
        CompoundButtonCompat.setButtonTintList(
            findViewById(R.id.extra_terms_of_view_checkbox),
            ContextCompat.getColorStateList(
                context,
                R.color.compound_button_tint
            )
        )
    }
}
