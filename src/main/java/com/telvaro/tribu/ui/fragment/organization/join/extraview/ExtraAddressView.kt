/*
 * Wraps an autocomplete text field as one join-form field whose value is the trimmed address text.
 * The constructor sets the hint, the optional prefill and the Places suggestion adapter, then
 * follows every text change to report the value, clear any error and mark the field correct once
 * valid. The form reads it through getValue and isValid and calls showError on failure, which the
 * next edit undoes through clearError.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding3.widget.textChanges
import com.telvaro.general.R
import com.telvaro.tribu.core.model.JoinOrgAddressFieldModel
import com.telvaro.tribu.ui.fragment.organization.join.adapter.PlacesAutoCompleteAdapter
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.DefaultFieldType
import com.telvaro.tribu.ui.view.animateHint
import kotlinx.android.synthetic.main.extra_address_view_layout.view.*

/**
 * An address typed with Places suggestions. As a default (personal) field it is the address field
 * and starts with the newest saved address. Places must be initialised before it is built.
 */
@SuppressLint("ViewConstructor", "CheckResult")
class ExtraAddressView(
    hint: String?,
    isRequired: Boolean,
    defaultValues: List<String>?,
    private val defaultField: Boolean,
    context: Context
) : BaseExtraView<JoinOrgAddressFieldModel>(hint, isRequired, context = context) {

    init {
        extra_address_text_view_hint.text = getRequiredHint()
        extra_address_text_view.hint = getRequiredHint()
        if (defaultField) {
            // Only the first default value is used, and passing false to setText keeps the
            // suggestion dropdown from opening for the prefill.
            defaultValues?.firstOrNull()?.let { extra_address_text_view.setText(it, false) }
        }
        extra_address_text_view.setDropDownBackgroundResource(R.drawable.dialog_white_rounded_bg_green_border)
        extra_address_text_view.setAdapter(PlacesAutoCompleteAdapter(context))
        // textChanges emits the current text on subscribe, so a prefilled address is reported
        // through onValueChanged right away.
        extra_address_text_view
            .textChanges()
            .subscribe {
                onValueChanged()
                extra_address_text_view_hint.animateHint(it)
                clearError()
                // The correct state shows only for non-empty valid text; an empty optional field
                // stays neutral although isValid is true.
                if (it.isNotEmpty() && isValid()) extra_address_text_view.showCorrect(false)
            }
    }

    override val contentView get() = R.layout.extra_address_view_layout

    override fun getFieldType() = AdditionalFieldType.ADDRESS

    // Null marks an ordinary additional field rather than the personal address field.
    override fun getDefaultFieldType(): DefaultFieldType? = if (defaultField) DefaultFieldType.ADDRESS else null

    /**
     * The address as typed or picked from the suggestions, or null while the field is empty.
     */
    override fun getValue(): JoinOrgAddressFieldModel? =
        extra_address_text_view.text.toString().trim().ifEmpty { null }?.let { JoinOrgAddressFieldModel(it) }

    // Text of only spaces trims to empty, so a required field holding just spaces is invalid.
    override fun isValid(): Boolean = !isRequired() || getValue() != null

    override fun showError() {
        extra_address_text_view.clearState()
        extra_address_text_view.showError(false)
        extra_address_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.tomato))
    }

    // Every text change calls this, so a shown error lasts only until the next edit.
    fun clearError() {
        extra_address_text_view.clearState()
        extra_address_text_view_hint.setTextColor(ContextCompat.getColor(context, R.color.dark_grey))
    }
}
