/*
 * A form field for one line of text. Its init subscribes to text changes, which clear any server
 * error and shown error, update the animated hint and the counter, and mark the field correct when
 * it holds valid text. isValid fails on a server error from the last submit, lets an empty field
 * pass only when it is optional, and runs the email check only when validateEmail is set. The same
 * flag switches the keyboard to email input and makes a default field report EMAIL instead of ID.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.processing.text.Validator
import com.telvaro.tribu.core.processing.text.Validators
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.DefaultFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.setAutofillValues
import com.telvaro.tribu.ui.view.animateHint
import kotlinx.android.synthetic.main.extra_short_text_view_layout.view.*

/**
 * A one-line text field, checked as an email address when the field asks for it. As a default
 * (personal) field it is the email field, or else the ID field, and offers the saved values.
 */
@SuppressLint("ViewConstructor", "CheckResult")
class ExtraShortTextView(
    hint: String?,
    isRequired: Boolean,
    private val validateEmail: Boolean,
    defaultValues: List<String>?,
    private val defaultField: Boolean,
    context: Context
) : BaseExtraView<String>(hint, isRequired, validateEmail, false, context) {

    private val emailValidator = Validator<CharSequence, String>(Validators.emailChecker(""))

    init {
        extra_short_text_view_hint.text = getRequiredHint()
        extra_short_text_view.hint = getRequiredHint()
        extra_short_text_view.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        if (validateEmail) {
            // Only email fields get the email keyboard; others keep the text view's own input
            // type.
            extra_short_text_view.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        extra_short_text_view.setAutofillValues(defaultValues, defaultField)
        // textChanges emits the current text on subscribe, so this also runs once at construction,
        // after any prefill. It sets the counter too, e.g. "0/100" for an empty field.
        extra_short_text_view
            .textChanges()
            .subscribe {
                // Any edit drops a previous server-side error, so isValid can pass again.
                hasApiError = false
                onValueChanged()
                extra_short_text_view_hint.animateHint(it)
                extra_short_text_view_count.text = "${it.length}/$MAX_LENGTH"
                clearError()
                // The check mark needs text: an empty optional field is valid but stays unmarked.
                if (it.isNotEmpty() && isValid()) extra_short_text_view.showCorrect(false)
            }
    }

    override val contentView get() = R.layout.extra_short_text_view_layout

    override fun getFieldType() = AdditionalFieldType.SHORT_TEXT

    override fun getDefaultFieldType(): DefaultFieldType? = when {
        !defaultField -> null
        validateEmail -> DefaultFieldType.EMAIL
        else -> DefaultFieldType.ID
    }

    /**
     * The trimmed text, or null while the field is empty.
     */
    override fun getValue(): String? = extra_short_text_view.text.toString().trim().ifEmpty { null }

    override fun isValid(): Boolean {
        if (hasApiError) return false
        val value = getValue() ?: return !isRequired()
        // Without validateEmail, any non-empty text up to 100 characters passes.
        return !validateEmail || emailValidator.validate(value).isValid
    }

    override fun showError() {
        extra_short_text_view.clearState()
        extra_short_text_view.showError(false)
        extra_short_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    fun clearError() {
        // This runs on every edit, so an error from showError lasts only until the next change.
        extra_short_text_view.clearState()
        extra_short_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }

    companion object {
        private const val MAX_LENGTH = 100
    }
}
