/*
 * A form field for a number. Its init wires the text field's changes to the validation, the
 * counter and the error state. isValid decides by three checks in turn: a server error from an
 * earlier submit, emptiness against isRequired, and the Israeli ID check only when
 * validateIsraelId is set. showError marks the field and turns the hint tomato. clearError undoes
 * that and runs on every edit, so an error stays only until the user types again.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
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
import kotlinx.android.synthetic.main.extra_number_view_layout.view.*

/**
 * A digits-only field, checked as an Israeli ID number when the field asks for it. As a default
 * (personal) field it is the ID field and offers the saved IDs.
 */
@SuppressLint("ViewConstructor", "CheckResult")
class ExtraNumberView(
    hint: String?,
    isRequired: Boolean,
    private val validateIsraelId: Boolean,
    defaultValues: List<String>?,
    private val defaultField: Boolean,
    context: Context
) : BaseExtraView<String>(hint, isRequired, false, validateIsraelId, context) {

    private val israelIdValidator = Validator<String, String>(Validators.israelIdChecker(""))
    // An ID field caps input at 9 characters and any other at 20. The same cap feeds the counter,
    // e.g. "5/9".
    private val maxLength = if (validateIsraelId) ISRAEL_ID_LENGTH else MAX_LENGTH

    init {
        extra_number_text_view_hint.text = getRequiredHint()
        extra_number_text_view.hint = getRequiredHint()
        extra_number_text_view.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        extra_number_text_view.setAutofillValues(defaultValues, defaultField)
        // textChanges emits the current text on subscribe, so this block also runs once right
        // away, after any prefill from setAutofillValues. The counter and the check mark then
        // match the prefilled value.
        extra_number_text_view
            .textChanges()
            .subscribe {
                // Any edit drops a previous server-side error, so isValid can pass again.
                hasApiError = false
                onValueChanged()
                extra_number_text_view_hint.animateHint(it)
                // Counts the raw text, spaces included, while getValue trims.
                extra_number_text_view_count.text = "${it.length}/$maxLength"
                clearError()
                // An empty optional field passes isValid but gets no check mark, since the mark
                // needs text.
                if (it.isNotEmpty() && isValid()) extra_number_text_view.showCorrect(false)
            }
    }

    override val contentView get() = R.layout.extra_number_view_layout

    override fun getFieldType() = AdditionalFieldType.NUMBER

    override fun getDefaultFieldType(): DefaultFieldType? = if (defaultField) DefaultFieldType.ID else null

    /**
     * The digits as typed, or null while the field is empty.
     */
    override fun getValue(): String? = extra_number_text_view.text.toString().trim().ifEmpty { null }

    override fun isValid(): Boolean {
        if (hasApiError) return false
        // An empty value fails a required field and passes an optional one without further checks.
        val value = getValue() ?: return !isRequired()
        return !validateIsraelId || israelIdValidator.validate(value).isValid
    }

    override fun showError() {
        extra_number_text_view.clearState()
        extra_number_text_view.showError(false)
        extra_number_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    fun clearError() {
        extra_number_text_view.clearState()
        extra_number_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }

    companion object {
        private const val ISRAEL_ID_LENGTH = 9
        private const val MAX_LENGTH = 20
    }
}
