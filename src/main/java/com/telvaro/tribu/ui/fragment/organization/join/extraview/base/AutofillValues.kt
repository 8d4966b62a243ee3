package com.telvaro.tribu.ui.fragment.organization.join.extraview.base

import android.widget.ArrayAdapter
import com.telvaro.general.R
import com.telvaro.tribu.ui.view.ExtendedAutoCompleteTextView

/**
 * Offers the values saved from earlier forms (newest first) as suggestions while typing, and for a
 * default field starts with the first of them. Without values the field stays empty and plain.
 */
fun ExtendedAutoCompleteTextView.setAutofillValues(values: List<String>?, prefill: Boolean) {
    if (values.isNullOrEmpty()) return
    setAdapter(ArrayAdapter(context, R.layout.popup_list_item, R.id.popup_list_item_title, values))
    setDropDownBackgroundResource(R.drawable.dialog_white_rounded_bg_green_border)
    // Prefilling must not pop the suggestion list open.
    if (prefill) setText(values.first(), false)
}
